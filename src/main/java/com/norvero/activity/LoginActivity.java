/*
 * Signs a user in with phone and password. login checks both fields, puts the phone on a User, and
 * calls UserApi.login with request code 1. The listener acts only on that code: success opens
 * MainActivity in a cleared new task and closes this screen, and failure shows the error. Other
 * buttons open FindPasswordActivity and ReportActivity.
 */
package com.norvero.activity;

import com.norvero.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.norvero.api.ApiResult;
import com.norvero.api.ApiReturnResultListener;
import com.norvero.api.UserApi;
import com.norvero.entity.User;
import com.norvero.util.BaseTextWatcher;
import com.norvero.util.StringUtils;
import com.norvero.util.ToastManager;
import com.norvero.util.Utils;
import com.norvero.util.ViewUtils;

public class LoginActivity extends BaseActivity {

    private EditText editPhone;
    private EditText editPassword;

    String phone;
    String password;
    private UserApi userApi;
    /**
     * The same object is reused for every attempt; only its phone is set here, and the password is
     * passed separately.
     */
    private User user = new User();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        userApi = new UserApi(mContext);
        userApi.setReturnResultListener(new ApiReturnResultListener() {

            @Override
            public <T> void onReturnSucceedResult(int requestCode,
                                                  ApiResult<T> apiResult) {
                if (requestCode == 1) {
                    cancelCircleProgressDialog();
                    intoMainActivity();
                    finish();
                }
            }

            @Override
            public <T> void onReturnFailResult(int requestCode, ApiResult<T> apiResult) {
                if (requestCode == 1) {
                    cancelCircleProgressDialog();
                    showErrorToast(apiResult);
                }
            }
        });
        initLayout();
    }

    private void intoMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task, so pressing back in MainActivity does not
        // return to login or any screen before it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void initLayout() {
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editPhone.addTextChangedListener(new BaseTextWatcher() {
            // Same formatter as in FindPasswordActivity; this keeps the size of the last deletion.
            int changeBefore;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeBefore = before;
                super.onTextChanged(s, start, before, count);
            }

            // Formats the phone number as xxx-xxxx-xxxx and drops non-digit input
            @Override
            public void afterTextChanged(Editable s) {
                // At length 8, a typed digit adds the second dash, so "138-1234" becomes
                // "138-1234-". A "-" typed anywhere other than positions 4 or 9, for example as
                // the fifth character, is removed.
                if (s.length() > 0) {
                    char ch = s.charAt(s.length() - 1);
                    if ((s.length() != 4 && s.length() != 9) || !"-".equals("" + ch)) {
                        if ((s.length() != 3 && s.length() != 8) || !StringUtils.isNumber("" + ch)) {
                            if (!StringUtils.isNumber("" + ch)) {
                                s.delete(s.length() - 1, s.length());
                            }
                        } else if (changeBefore == 1) {
                            s.delete(s.length() - 1, s.length());
                        } else {
                            s.append("-");
                        }
                    }
                }
                super.afterTextChanged(s);
            }
        });

        editPassword = (EditText) findViewById(R.id.edit_password);
    }

    public void login(View v) {

        // Strips the formatter's dashes so isPhone sees digits only.
        phone = editPhone.getText().toString().trim().replace("-", "");
        if (!StringUtils.isPhone(phone)) {
            ViewUtils.inputInvalidShock(editPhone, Utils.d2p(3));
            ToastManager.showToast(mContext, R.string.input_error_phone);
        } else {
            password = editPassword.getText().toString().trim();
            // Only the length of the trimmed text is checked here: fewer than 6 characters is
            // rejected.
            if (password.length() < 6) {
                ViewUtils.inputInvalidShock(editPassword, Utils.d2p(3));
                ToastManager.showToast(mContext, R.string.input_error_password);
            } else {
                user.setPhone(phone);
                showCircleProgressDialog();
                userApi.login(1, user, password);
            }
        }
    }

    public void back(View v) {
        finish();
    }

    public void findPassword(View v) {
        startActivity(new Intent(mContext, FindPasswordActivity.class));
    }

    public void feedback(View v) {
        Intent intent = new Intent();
        intent.setClass(this, ReportActivity.class);
        intent.putExtra("type", 0);
        startActivity(intent);
    }
}
