/*
 * Shows the user's gold balance and leads to the detail, purchase and withdrawal screens. onResume
 * asks for the balance each time the screen comes to the front. The listener stores the balance
 * and the WeChat binding flag, then redraws the text. cashing uses those stored fields: a bound
 * account goes to getCash, and any other gets a dialog that offers to open WeChat.
 */
package com.norvero.activity;

import com.norvero.R;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvinia.youkong.Result;
import com.belvinia.youkong.User;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.PaymentApi;
import com.norvero.util.ToastManager;
import com.norvero.util.WeChatUtils;
import com.norvero.view.font.TextView;

public class GoldActivity extends BaseActivity {

    private PaymentApi paymentApi;

    /**
     * Both keep their defaults until the first balance reply, so tapping cashing before then shows
     * the WeChat dialog.
     */
    private boolean bindWeChat = false;
    private long balance = 0;

    TextView tvBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_new);
        initLayout();

        paymentApi = new PaymentApi(new BasicApi.HttpListener<User>() {
            @Override
            public void onSuccess(int requestCode, Result<User> result) {
                // The balance comes as a string and is parsed with Long.valueOf; a bindWx value of
                // 1 is the only one that counts as bound.
                balance = Long.valueOf(result.getData().getBalance());
                bindWeChat = 1 == result.getData().getBindWx();
                refreshBalance(balance);
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                ToastManager.showToast(getBaseContext(), errorMsg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs in onResume, the balance refreshes after coming back from a withdrawal
        // or purchase screen.
        paymentApi.requestBalance(-1);
    }

    private void initLayout() {
        tvBalance = (TextView) findViewById(R.id.tvBalance);
    }

    private void refreshBalance(long balance) {
        // For example, a balance of 250 shows "250" followed by the gold unit string.
        tvBalance.setText(balance + getString(R.string.text_gold_unit));
    }

    @Override
    protected void onWindowVisible() {
        super.onWindowVisible();
    }

    public void back(View v) {
        finish();
    }

    public void detailed(View v) {
        startActivity(new Intent(mContext, GoldDetailActivity.class));
    }

    public void cashing(View v) {
        if (bindWeChat) {
            getCash();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.view_wechat_dialog, null);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();

            view.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies a fixed account name, opens WeChat through the helper, then dismisses
                    // the dialog.
                    WeChatUtils.copyWeChatNameAndOpenWeChat(GoldActivity.this, "example_account");
                    dialog.dismiss();
                }
            });

            view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void getCash() {
        // The 100 minimum matches the check in GetCashActivity, and the balance is sent as a long
        // under "gold", which that screen reads with getLongExtra.
        if (balance >= 100) {
            Intent intent = new Intent();
            intent.putExtra("gold", balance);
            intent.setClass(getBaseContext(), GetCashActivity.class);
            startActivity(intent);
        } else {
            ToastManager.showToast(this, getString(R.string.no_enough_balance));
        }
    }

    public void buy(View v) {
        startActivity(new Intent(mContext, BuyGoldActivity.class));
    }

}
