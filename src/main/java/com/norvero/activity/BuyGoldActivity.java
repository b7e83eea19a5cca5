/*
 * Gold purchase screen: one radio button per value in R.array.buy_gold_amounts, tagged with its
 * amount, plus a channel choice. buy creates a charge order through PaymentApi; the success
 * handler stores the order number and count and calls requestPayState, which asks
 * PaymentClient.getPayOrderState and hands the reply to payStateListener with code 2. A state of 1
 * opens PaySuccessActivity; any other reply shows dialog 1, whose OK button queries again.
 */
package com.norvero.activity;

import com.norvero.R;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvinia.youkong.PaymentClient;
import com.belvinia.youkong.Result;
import com.norvero.api.ApiResult;
import com.norvero.api.ApiReturnResultListener;
import com.norvero.api.PaymentApi;
import com.norvero.api.UserApi;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.OUserApi;
import com.norvero.util.AsyncTask;
import com.norvero.util.ToastManager;
import com.norvero.view.ConfirmDialog;

import java.io.IOException;
import java.util.Map;

/**
 * 购买金币：选数量和支付渠道（1 微信，2 支付宝），创建充值订单后查询订单状态，已支付才进入 PaySuccessActivity。
 */
public class BuyGoldActivity extends BaseActivity {

    private RadioGroup rgAmount;
    private RadioGroup rgChannel;
    private PaymentApi paymentApi;
    /**
     * Order number from the last created charge order, reused by every later state query.
     */
    private String chargeOrderNo;
    private int buyCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_gold);

        rgChannel = (RadioGroup) findViewById(R.id.rg_channel);
        rgAmount = (RadioGroup) findViewById(R.id.rg_amount);
        for (int amount : getResources().getIntArray(R.array.buy_gold_amounts)) {
            RadioButton rb = new RadioButton(this);
            // The label joins the number with the unit string, while the tag keeps the plain int
            // that buy reads back.
            rb.setText(amount + getString(R.string.text_gold_unit));
            rb.setTag(amount);
            rgAmount.addView(rb);
        }
        // Checks the first amount, so buy finds a checked button even if the user picks none.
        rgAmount.check(rgAmount.getChildAt(0).getId());

        paymentApi = new PaymentApi(mContext);
        paymentApi.setReturnResultListener(new ApiReturnResultListener() {
            @Override
            public <T> void onReturnSucceedResult(int requestCode, ApiResult<T> apiResult) {
                // 订单已创建；支付由第三方完成，这里查询订单是否已支付
                chargeOrderNo = apiResult.getString("chargeOrderNo");
                // Kept for the buyCount extra passed to PaySuccessActivity.
                buyCount = apiResult.getInt("count");
                // The spinner stays up across the state query; payStateListener dismisses it.
                requestPayState();
            }

            @Override
            public <T> void onReturnFailResult(int requestCode, ApiResult<T> apiResult) {
                // The listener ignores the request code, so any failure from paymentApi lands
                // here.
                cancelCircleProgressDialog();
                showErrorToast(apiResult);
            }
        });
    }

    public void back(View v) {
        finish();
    }

    public void buy(View v) {
        // Reads the int amount back from the checked button's tag set in onCreate.
        int amount = (Integer) findViewById(rgAmount.getCheckedRadioButtonId()).getTag();
        // Any channel other than rb_wechat maps to 2.
        int channel = rgChannel.getCheckedRadioButtonId() == R.id.rb_wechat ? 1 : 2;
        showCircleProgressDialog();
        paymentApi.createChargeOrder(1, UserApi.getUserId(), amount, channel);
    }

    private final BasicApi.HttpListener<Object> payStateListener = new BasicApi.HttpListener<Object>() {
        @Override
        public void onSuccess(int requestCode, Result<Object> result) {
            cancelCircleProgressDialog();
            // data.state: 1 已支付
            Object state = result.getData() instanceof Map ? ((Map) result.getData()).get("state") : null;
            // Compares after parsing the string form, so 1, 1.0 and "1" all count as paid; a
            // non-numeric state makes parseDouble throw NumberFormatException.
            if (state != null && Double.parseDouble(state.toString()) == 1) {
                Intent intent = new Intent(mContext, PaySuccessActivity.class);
                intent.putExtra("buyCount", buyCount);
                startActivity(intent);
                // finish removes the purchase screen, so back from the success page skips it.
                finish();
            } else {
                // An unpaid or unknown state opens dialog 1, letting the user ask for another
                // check.
                showDialog(1);
            }
        }

        @Override
        public void onFailure(int requestCode, String errorMsg) {
            cancelCircleProgressDialog();
            ToastManager.showToast(mContext, errorMsg);
        }
    };

    private void requestPayState() {
        new AsyncTask<String, Integer, Result<Object>>() {
            @Override
            protected Result<Object> doInBackground(String... params) {
                try {
                    // On IOException the stack trace is printed and the method returns null.
                    return new PaymentClient().getPayOrderState(OUserApi.getAccessToken(), OUserApi.getUserId(),
                            chargeOrderNo).getResult();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Result<Object> result) {
                super.onPostExecute(result);
                // Passes the result, null after an IOException, to payStateListener with request
                // code 2.
                payStateListener.onResult(2, result);
            }
        }.start();
    }

    /**
     * showDialog builds this dialog once and reuses it, so its listeners and texts are set only
     * the first time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 1) {
            return super.onCreateDialog(id);
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(this) {
            @Override
            protected void onOkButtonClicked(ConfirmDialog dialog) {
                // OK re-queries the same chargeOrderNo with the spinner shown; cancel just closes
                // and sends nothing.
                dialog.cancel();
                showCircleProgressDialog();
                requestPayState();
            }

            @Override
            protected void onCancleButtonClicked(ConfirmDialog dialog) {
                dialog.cancel();
            }
        };
        confirmDialog.setText(R.string.buy_gold_unpaid);
        confirmDialog.setOkButtonText(R.string.buy_gold_paid);
        confirmDialog.setCancleButtonText(R.string.cancel);
        return confirmDialog;
    }
}
