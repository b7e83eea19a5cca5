/*
 * Lets the user enter an amount of gold to exchange and withdraw. init shows the balance passed in
 * the "gold" extra and builds a PaymentApi. Its listener hides the progress bar; on success it
 * opens GetCashCompleteActivity with the entered text and closes this screen. getCash checks the
 * amount and sends the request, and isLoading, set through showProgress, blocks further taps while
 * a request is running.
 */
package com.norvero.activity;

import com.norvero.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinia.youkong.Result;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.PaymentApi;
import com.norvero.util.ToastManager;
import com.norvero.view.font.EditText;

public class GetCashActivity extends BaseActivity implements View.OnClickListener {

    private boolean isLoading = false;
    private ProgressBar progressBar;
    private EditText tv_get_cash;
    private TextView tv_current_gold;
    private PaymentApi paymentApi;
    /**
     * The trimmed text as typed; on success it is passed on unchanged as "key_gold" for the
     * completion screen to show.
     */
    private String gold = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_cash);

        init();
    }

    private void init() {
        // Falls back to 0 when the caller supplies no "gold" extra.
        long currentGold = getIntent().getLongExtra("gold", 0);

        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("兑换并提现");

        tv_current_gold = (TextView) findViewById(R.id.tv_current_gold);
        tv_current_gold.setText(currentGold + "");
        tv_get_cash = (EditText) findViewById(R.id.tv_get_cash);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        paymentApi = new PaymentApi(new BasicApi.HttpListener() {
            @Override
            public void onSuccess(int requestCode, Result result) {
                showProgress(false);
                Intent intent = new Intent(getBaseContext(), GetCashCompleteActivity.class);
                intent.putExtra("key_gold", gold);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                showProgress(false);
                ToastManager.showToast(getBaseContext(), errorMsg);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void getCash(View view) {
        if (!isLoading) {
            gold = tv_get_cash.getText().toString().trim();
            int amount;
            try {
                // Empty or non-numeric text becomes 0 and is then rejected by the check below. For
                // example, "abc" or "99" shows the toast, while "100" goes through.
                amount = Integer.valueOf(gold);
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount < 100) {
                ToastManager.showToast(getBaseContext(), "至少兑换大于等于100的金币");
                return;
            }
            showProgress(true);
            // Long.valueOf parses gold again; it only runs after Integer.valueOf has already
            // accepted the same text.
            paymentApi.requestCash(-1, Long.valueOf(gold));
        }
    }

    /**
     * The flag and the bar change together, so the bar is showing exactly while taps are blocked.
     */
    private void showProgress(boolean isShow) {
        isLoading = isShow;
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
