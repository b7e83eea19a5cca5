/*
 * Shows the result of a withdrawal: it hides the back arrow, displays the amount string sent as
 * "key_gold", and closes when complete is tapped.
 */
package com.norvero.activity;

import com.norvero.R;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class GetCashCompleteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_cash_complete);

        init();
    }

    private void init() {
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText("提现");
        // This is null if the extra is missing, and setText then shows nothing.
        String gold = getIntent().getStringExtra("key_gold");
        TextView tv_gold = (TextView) findViewById(R.id.tv_gold);
        tv_gold.setText(gold);
    }

    public void complete(View view) {
        finish();
    }
}
