/*
 * Filter screen for the user list. It preselects the sex and distance radio buttons from values
 * stored in SettingConfig, and when the done action is tapped it writes the checked choices back
 * and closes. The back arrow closes without saving. The stored sex codes are "1" for the male
 * button, "0" for female and "10" for all; distance is "0" for near-to-far and an empty string for
 * all.
 */
package com.norvero.activity;

import com.norvero.R;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvero.oapi.SettingConfig;

public class UserFiterActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup radio_group_sex;
    private RadioGroup radio_group_distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_filter);

        setupTitle();
        setupFilter();
    }

    private void setupFilter() {
        radio_group_sex = (RadioGroup) findViewById(R.id.radio_group_sex);
        RadioButton radio_sex_all = (RadioButton) findViewById(R.id.radio_sex_all);
        RadioButton radio_sex_male = (RadioButton) findViewById(R.id.radio_sex_male);
        RadioButton radio_sex_female = (RadioButton) findViewById(R.id.radio_sex_female);

        // The default passed to readFilterSex depends on whether the user's own stored sex equals
        // 1. Any result other than "1" or "0", including the "10" saved for all, checks the all
        // button.
        String sex = SettingConfig.readFilterSex(this, 1 == SettingConfig.readSex());
        if ("1".equals(sex)) {
            radio_sex_male.setChecked(true);
        } else if ("0".equals(sex)) {
            radio_sex_female.setChecked(true);
        } else {
            radio_sex_all.setChecked(true);
        }

        radio_group_distance = (RadioGroup) findViewById(R.id.radio_group_distance);
        RadioButton radio_distance_all = (RadioButton) findViewById(R.id.radio_distance_all);
        RadioButton radio_distance_near_to_far = (RadioButton) findViewById(R.id.radio_distance_near_to_far);
        String distance = SettingConfig.readFilterDistance(this);
        // Only "0" selects near-to-far; the empty string saved for all, or any other value, falls
        // through to the all button.
        if ("0".equals(distance)) {
            radio_distance_near_to_far.setChecked(true);
        } else {
            radio_distance_all.setChecked(true);
        }

    }

    private void setupTitle() {
        ((TextView)findViewById(R.id.tv_titile)).setText("筛选");
        // The back arrow and the done action share this activity's onClick, which tells them apart
        // by view id.
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tv_action = (TextView)findViewById(R.id.tv_action);
        tv_action.setText("完成");
        tv_action.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_action:
                saveFilter();
                break;
            default:
                break;
        }
    }

    private void saveFilter() {
        // Each group writes only when one of its known buttons is checked. If no button is
        // checked, the stored value is left as it was.
        switch (radio_group_sex.getCheckedRadioButtonId()) {
            case R.id.radio_sex_all:
                SettingConfig.saveFilterSex(this, "10");
                break;
            case R.id.radio_sex_male:
                SettingConfig.saveFilterSex(this, "1");
                break;
            case R.id.radio_sex_female:
                SettingConfig.saveFilterSex(this, "0");
                break;
            default:
                break;
        }

        switch (radio_group_distance.getCheckedRadioButtonId()) {
            case R.id.radio_distance_all:
                SettingConfig.saveFilterDistance(this, "");
                break;
            case R.id.radio_distance_near_to_far:
                SettingConfig.saveFilterDistance(this, "0");
                break;
            default:
                break;
        }

        // The screen closes only after both groups have been written.
        finish();
    }
}
