/*
 * Entry screen for users who are not logged in. findYoukong opens MainActivity and meYoukong opens
 * RegActivity; neither call finishes this screen, so Back returns here.
 */
package com.norvero.activity;

import com.norvero.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class StartupActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
    }

    public void findYoukong(View v) {
        startActivity(new Intent(mContext ,MainActivity.class));
    }

    public void meYoukong(View v) {
        startActivity(new Intent(mContext,RegActivity.class));
    }
}
