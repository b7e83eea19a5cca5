/*
 * Settings screen: it restores and toggles a purchase-notification switch, opens the help page and
 * the complaint form, and confirms logout. The checkbox value is read from SettingConfig, and each
 * user toggle both sends an update through the shared OUserApi and saves the new value locally.
 * That same OUserApi also carries the logout request. Its listener reacts only to request code 0,
 * the logout, by showing a toast.
 */
package com.norvero.activity;

import com.norvero.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belvinia.youkong.Result;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.OUserApi;
import com.norvero.oapi.SettingConfig;
import com.norvero.util.ToastManager;
import com.norvero.util.Utils;
import com.norvero.view.font.TextView;

public class SettingActivity extends BaseActivity {

    private TextView tv_title;
    private TextView tv_notice_state;
    private CheckBox cb_notice_buy_state;

    private OUserApi userApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    private void init() {
        findViewById(R.id.iv_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        tv_title = (TextView) findViewById(R.id.tv_titile);
        tv_title.setText("设置");
        tv_notice_state = (TextView) findViewById(R.id.tv_notice_state);

        cb_notice_buy_state = (CheckBox) findViewById(R.id.cb_notice_buy_state);
        // The saved value is restored before the change listener is attached, so setting it here
        // triggers no server update.
        cb_notice_buy_state.setChecked(SettingConfig
                .readNotify(getApplicationContext()));

        cb_notice_buy_state
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // This uses request code 1, which the listener ignores. A checked box
                        // sends 0 and an unchecked box sends 1, so the value sent to the server is
                        // the inverse of the box.
                        userApi.updateBuyStatus(1, isChecked ? 0 : 1);
                        SettingConfig.saveNotify(isChecked);
                    }
                });

        // The listener above is attached before this is created, but no user toggle can fire
        // before onCreate returns, so userApi is set by the time onCheckedChanged runs.
        userApi = new OUserApi(new BasicApi.HttpListener() {
            @Override
            public void onSuccess(int requestCode, Result result) {
                switch (requestCode) {
                    // Code 0 is the logout request sent from the confirmation dialog below.
                    case 0:
                        ToastManager.showToast(getBaseContext(), "已退出当前账号");
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {

            }
        });
    }

    /**
     * 显示常见问题
     */
    public void showCommonQuestion(View view) {
        Intent intent = new Intent(getBaseContext(), BrowserActivity.class);
        // Type 0 is the value this screen sends for common questions; the complaint screen below
        // is given 1.
        intent.putExtra("type", 0);
        startActivity(intent);

    }

    /**
     * 投诉
     */
    public void showReport(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ReportActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * 注销
     */
    public void logout(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        builder.setTitle("确认退出？");

        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
                // The logout request is fired and the app returns to the first page at once,
                // without waiting for the response, so the success toast can appear after
                // navigation.
                userApi.logout(0);
                Utils.logout2FirstPage(getBaseContext());
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
            }
        });

        builder.show();

    }
}
