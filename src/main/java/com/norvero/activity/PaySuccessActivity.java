/*
 * Confirmation screen after a payment. It shows the count passed in the "buyCount" intent extra,
 * which defaults to 0 when absent, and closes when complete is tapped.
 */
package com.norvero.activity;

import com.norvero.R;
import android.os.Bundle;
import android.view.View;

import com.norvero.view.font.TextView;

public class PaySuccessActivity extends BaseActivity {

    private TextView tvCount;
    private int buyCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_success);

        buyCount = getIntent().getIntExtra("buyCount", 0);

        initLayout();
    }

    private void initLayout() {
        tvCount = (TextView) findViewById(R.id.tv_count);

        // The count is concatenated into a String so that setText does not treat the int as a
        // string resource id.
        tvCount.setText("" + buyCount);
    }

    public void complete(View v) {
        finish();
    }
}
