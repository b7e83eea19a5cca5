/*
 * Splash screen that waits 600 ms and then routes by login state. A logged-in user gets
 * MainActivity as a fresh task, and anyone else gets StartupActivity; the splash then finishes in
 * both cases.
 */
package com.norvero.activity;

import com.norvero.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.norvero.api.UserApi;

public class StartPageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UserApi.isLogin()) {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    // Clearing the task leaves MainActivity as the only screen in it, so Back from
                    // there does not return to an earlier screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mContext, StartupActivity.class));
                }
                // This also removes the splash from the back stack on the logged-out path.
                finish();
            }
        }, 600);
    }
}
