/*
 * Lets a user prove control of a phone number with an SMS or voice code and then move on to
 * resetting the password. getAuth and getVoiceAuth check the phone number with its dashes removed,
 * then ask UserApi for a code under request codes 1 and 2. On success the matching timer starts a
 * countdown, which the listeners set in initLayout show on the tapped button; a voice request also
 * opens dialog 1. nextStep checks the phone and code through OUserApi, and on success starts
 * ResetPasswordActivity for a result; RESULT_OK from it closes this screen too.
 */
package com.norvero.activity;

import com.norvero.R;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.belvinia.youkong.Result;
import com.norvero.api.ApiResult;
import com.norvero.api.ApiReturnResultListener;
import com.norvero.api.UserApi;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.OUserApi;
import com.norvero.service.AuthCodeTimer;
import com.norvero.service.VoiceAuthCodeTimer;
import com.norvero.util.BaseTextWatcher;
import com.norvero.util.StringUtils;
import com.norvero.util.ToastManager;
import com.norvero.util.Utils;
import com.norvero.util.ViewUtils;
import com.norvero.view.ConfirmDialog;
import com.norvero.view.font.Button;

public class FindPasswordActivity extends BaseActivity {

    private EditText editPhone;
    private EditText editAuthCode;

    /**
     * Set from the input on every tap just before a request is sent, and read later by the
     * callbacks, so each callback sees the value from the most recent tap.
     */
    String phone;
    String authCode;
    /**
     * Assigned only when the button is tapped, so the timer listener checks it for null in case a
     * tick arrives before any tap.
     */
    Button btnGetAuth;
    UserApi userApi;
    private OUserApi oUserApi;
    Button btnGetVoiceAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        userApi = new UserApi(mContext);
        // Callbacks switch on the request code given to getAuthCode: 1 means SMS, 2 means voice,
        // and any other code is ignored.
        userApi.setReturnResultListener(new ApiReturnResultListener() {

            @Override
            public <T> void onReturnSucceedResult(int requestCode,
                                                  ApiResult<T> apiResult) {
                switch (requestCode) {
                    case 1:
                        cancelCircleProgressDialog();
                        AuthCodeTimer.startTimer(mContext, phone);
                        break;
                    case 2:
                        cancelCircleProgressDialog();
                        // Dialog id 1 is built in onCreateDialog as the notice that a voice call
                        // is coming.
                        showDialog(1);
                        VoiceAuthCodeTimer.startTimer(mContext, phone);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public <T> void onReturnFailResult(int requestCode, ApiResult<T> apiResult) {
                switch (requestCode) {
                    case 1:
                    case 2:
                        cancelCircleProgressDialog();
                        // Both kinds of code request fail the same way: the progress dialog closes
                        // and the server's message appears as a toast.
                        ToastManager.showToast(mContext, apiResult.getFailMessage());
                        break;

                    default:
                        break;
                }

            }
        });

        // Every outcome of the code check is handled the same way, whatever the request code; the
        // listener does not look at it.
        oUserApi = new OUserApi(new BasicApi.HttpListener() {
            @Override
            public void onSuccess(int requestCode, Result result) {
                cancelCircleProgressDialog();

                final Intent intent = new Intent(mContext, ResetPasswordActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("authCode", authCode);
                // Request code 2 is the one onActivityResult watches for to close this screen.
                startActivityForResult(intent, 2);
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                cancelCircleProgressDialog();
                ToastManager.showOnlyThisPage(FindPasswordActivity.this, errorMsg);
            }
        });

        initLayout();
    }

    private void initLayout() {
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editPhone.addTextChangedListener(new BaseTextWatcher() {
            // Holds the number of characters the last edit removed, so afterTextChanged can tell a
            // deletion from typing.
            int changeBefore;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeBefore = before;
                super.onTextChanged(s, start, before, count);
            }

            // Formats the phone number as xxx-xxxx-xxxx and drops non-digit input
            @Override
            public void afterTextChanged(Editable s) {
                // Only the last character is checked. Example: typing 1, 3, 8 reaches length 3
                // with a digit and changeBefore 0, so "-" is added to give "138-". Backspacing
                // that dash leaves "138" with changeBefore 1, so the 8 is removed as well, giving
                // "13". The append or delete fires the watcher again; on "138-" the length-4 dash
                // case does nothing, which ends the repeat.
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

        editAuthCode = (EditText) findViewById(R.id.edit_auth_code);
        editAuthCode.addTextChangedListener(new BaseTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-digit typed at the end of the code is removed at once, so the field only
                // gains digits.
                if (s.length() > 0) {
                    char ch = s.charAt(s.length() - 1);
                    if (!StringUtils.isNumber("" + ch)) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                super.afterTextChanged(s);
            }
        });

        // num is the number of ticks left. At zero or below the button is enabled again with its
        // plain label; otherwise it is disabled and shows the count, for example the label
        // followed by "（42）".
        AuthCodeTimer.setAuthCodeTimerListener(new AuthCodeTimer.AuthCodeTimerListener() {

            @Override
            public void onChange(int num, String phone) {
                if (btnGetAuth != null) {
                    if (num <= 0) {
                        btnGetAuth.setEnabled(true);
                        btnGetAuth.setText(R.string.get_auth_code);
                    } else {
                        btnGetAuth.setEnabled(false);
                        btnGetAuth
                                .setText(getString(R.string.get_auth_code) + "（" + num + "）");
                    }
                }
            }
        });

        // Works like the SMS timer listener, but drives the voice button and label.
        VoiceAuthCodeTimer.setAuthCodeTimerListener(new VoiceAuthCodeTimer.VoiceAuthCodeTimerListener() {

            @Override
            public void onChange(int num, String phone) {
                if (btnGetVoiceAuth != null) {
                    if (num <= 0) {
                        btnGetVoiceAuth.setEnabled(true);
                        btnGetVoiceAuth.setText(getString(R.string.get_voice_auth_code));
                    } else {
                        btnGetVoiceAuth.setEnabled(false);
                        btnGetVoiceAuth
                                .setText(getString(R.string.get_voice_auth_code) + "（" + num + "）");
                    }
                }
            }
        });
    }

    /**
     * Keeps the tapped view as btnGetAuth so timer ticks can update it. It differs from
     * getVoiceAuth only in request code 1 and the final argument false.
     */
    public void getAuth(View v) {
        btnGetAuth = (Button) v;

        // The dashes the formatter inserted are removed before isPhone checks the number.
        phone = editPhone.getText().toString().trim().replace("-", "");
        if (!StringUtils.isPhone(phone)) {
            ViewUtils.inputInvalidShock(editPhone, Utils.d2p(3));
            ToastManager.showToast(mContext, R.string.input_error_phone);
        } else {
            // The progress dialog stays up until one of the two callbacks for request code 1
            // closes it.
            showCircleProgressDialog();
            userApi.getAuthCode(1, phone, 2, false);
        }
    }

    public void getVoiceAuth(View v) {
        btnGetVoiceAuth = (Button) v;

        phone = editPhone.getText().toString().trim().replace("-", "");
        if (!StringUtils.isPhone(phone)) {
            ViewUtils.inputInvalidShock(editPhone, Utils.d2p(3));
            ToastManager.showToast(mContext, R.string.input_error_phone);
        } else {
            showCircleProgressDialog();
            userApi.getAuthCode(2, phone, 2, true);
        }
    }

    /**
     * Id 1 builds a notice whose OK button only cancels it; every other id goes to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                dialog = new ConfirmDialog(this) {
                    @Override
                    public void onOkButtonClicked(ConfirmDialog dialog) {
                        dialog.cancel();
                    }
                };
                ((ConfirmDialog) dialog).setText(R.string.voice_auth_send_callphone);
                ((ConfirmDialog) dialog).setOkButtonText(R.string.i_know_it);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The phone is checked first and the code only after it, so at most one field shakes per tap;
     * authCode is stored before validation.
     */
    public void nextStep(View v) {
        phone = editPhone.getText().toString().trim().replace("-", "");
        if (!StringUtils.isPhone(phone)) {
            ViewUtils.inputInvalidShock(editPhone, Utils.d2p(3));
            ToastManager.showToast(mContext, R.string.input_error_phone);
        } else {
            authCode = editAuthCode.getText().toString().trim();
            if (!StringUtils.isAuthCode(authCode)) {
                ViewUtils.inputInvalidShock(editAuthCode, Utils.d2p(3));
                ToastManager.showToast(mContext, R.string.input_error_auth_code);
            } else {
                showCircleProgressDialog();
                // Request code 4 has no effect here, because the OUserApi listener ignores it.
                oUserApi.requestCheckAuthCode(4, phone, authCode, "1");
            }
        }
    }

    /**
     * Only a RESULT_OK reply to request 2, sent from ResetPasswordActivity, closes this screen;
     * cancelling there returns the user here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void back(View v) {
        finish();
    }

}
