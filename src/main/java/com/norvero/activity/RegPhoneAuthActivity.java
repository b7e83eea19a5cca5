/*
 * Registers a phone account by collecting a phone number, an SMS or voice verification code and a
 * password, checking each locally, then calling UserApi with request code 1 (SMS code), 2 (voice
 * code) or 3 (register). One result listener dispatches on those codes. Success for 1 or 2 starts
 * the static countdown timers, whose listeners (set in initLayout) disable and relabel the
 * matching button. Success for 3 logs an event chosen by caller and opens BindWeiXinActivity with
 * the user. While registering, upload progress shows in dialog 2, whose cancel button cancels the
 * task kept in regTask.
 */
package com.norvero.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.norvero.R;
import com.norvero.api.ApiResult;
import com.norvero.api.ApiReturnResultListener;
import com.norvero.api.UserApi;
import com.norvero.entity.User;
import com.norvero.net.ProgressListener;
import com.norvero.service.AuthCodeTimer;
import com.norvero.service.VoiceAuthCodeTimer;
import com.norvero.util.AsyncTask;
import com.norvero.util.BaseTextWatcher;
import com.norvero.util.EventUtils;
import com.norvero.util.StringUtils;
import com.norvero.util.ToastManager;
import com.norvero.util.Utils;
import com.norvero.util.ViewUtils;
import com.norvero.view.ConfirmDialog;
import com.norvero.view.HorizontalProgressDialog;
import com.norvero.view.font.Button;

public class RegPhoneAuthActivity extends BaseActivity {

	private EditText editPhone, editAuthCode;
	Button btnGetAuth, btnGetVoiceAuth;
	private EditText editPassword;
	UserApi userApi;
	HorizontalProgressDialog horizontalProgressDialog;
	AsyncTask regTask;
	String password;

	User user;
	private int caller;
	String phone;
	String authCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_phone_auth);
		// The user comes from the starting intent, and reg writes the phone into it, so reg needs
		// this extra to be present.
		user=getIntent().getParcelableExtra("user");
		// 1 表示从主界面注册，0 表示从微信注册
		caller = getIntent().getIntExtra("caller",1);
		userApi = new UserApi(mContext);
		// The request codes here match those passed by getAuth (1), getVoiceAuth (2) and reg (3).
		userApi.setReturnResultListener(new ApiReturnResultListener() {
			public <T> void onReturnSucceedResult(int requestCode, ApiResult<T> apiResult) {
				switch (requestCode) {
				case 1:
					cancelCircleProgressDialog();
					AuthCodeTimer.startTimer(mContext, phone);
					break;
				case 2:
					cancelCircleProgressDialog();
					// Dialog 1 is the confirm dialog explaining that a voice call is coming.
					showDialog(1);
					VoiceAuthCodeTimer.startTimer(mContext, phone);
					break;
				case 3:
					cancelCircleProgressDialog();
					// A caller value other than 0 or 1 logs no event, but BindWeiXinActivity still
					// opens.
					if(caller==1) {
						EventUtils.registSuccess(getBaseContext());
					} else if(caller==0){
						EventUtils.registWeChatSuccess(getBaseContext());
					}
					Intent intent=new Intent(mContext, BindWeiXinActivity.class);
					intent.putExtra("user",user);
					startActivity(intent);
					break;
				}
			}

			// All three requests fail the same way: the spinner is hidden and the server's fail
			// message is shown as a toast.
			public <T> void onReturnFailResult(int requestCode, ApiResult<T> apiResult) {
				switch (requestCode) {
				case 1:
				case 2:
				case 3:
					cancelCircleProgressDialog();
					ToastManager.showToast(mContext, apiResult.getFailMessage());
					break;
				}
			}
		});
		initLayout();

	}

	private void initLayout() {

		editPhone = (EditText) findViewById(R.id.edit_phone);
		// Formats the phone as 3-4-4 groups. Typing "138" appends a dash, giving "138-". Typing on
		// to "138-1234" gives "138-1234-". Any other trailing non-digit is removed.
		editPhone.addTextChangedListener(new BaseTextWatcher() {

			// Holds the onTextChanged "before" count so afterTextChanged can tell a one-character
			// deletion from typing.
			int changeBefore;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 //changeBefore 为1，表明删除了一个字符
				changeBefore = before;
				super.onTextChanged(s, start, before, count);
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					char last = s.charAt(s.length() - 1);
                       // Dashes at lengths 4 and 9 are the ones this watcher inserts, so they are
                       // left alone.
                       if ((s.length()==4 ||s.length()==9)&& "-".equals(""+last)) {
                       }
                       else if((s.length()==3 ||s.length()==8)&&StringUtils.isNumber(""+last)){
                           // Backspace on "138-1234-" leaves "138-1234". Without this delete, the
                           // dash would be appended straight back and the user could never erase
                           // past it. With it, the text becomes "138-123".
                           if(changeBefore==1){
                               s.delete(s.length() - 1, s.length());
                           }else{
                               s.append("-");
                           }
                       }
                       else if (!StringUtils.isNumber(""+last)) {
                           s.delete(s.length() - 1, s.length());
                       }
				}
				super.afterTextChanged(s);
			}
		});
		editAuthCode = (EditText) findViewById(R.id.edit_auth_code);
		// Only the last character is checked on each change, so each typed non-digit is removed as
		// soon as it is entered.
		editAuthCode.addTextChangedListener(new BaseTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					char last = s.charAt(s.length() - 1);
					if (!StringUtils.isNumber(""+last)) {
						s.delete(s.length() - 1, s.length());
					}
				}
				super.afterTextChanged(s);
			}
		});
		editPassword = (EditText) findViewById(R.id.edit_password);
		// The timer reports the seconds left. At zero or below the button is enabled again;
		// otherwise it stays disabled, and a time of 45 shows the label followed by （45）.
		AuthCodeTimer.setAuthCodeTimerListener(new AuthCodeTimer.AuthCodeTimerListener() {

			public void onChange(int time, String phone) {
				// btnGetAuth is assigned only when getAuth runs, so ticks that arrive before the
				// first click are ignored.
				if (btnGetAuth != null) {
					if (time <= 0) {
						btnGetAuth.setEnabled(true);
						btnGetAuth.setText(R.string.get_auth_code);
					} else {
//					    不能再次获取验证码
                        btnGetAuth.setEnabled(false);
                        btnGetAuth.setText(getString(R.string.get_auth_code) + "（" + time + "）");
					}
				}
			}
		});
		
		// Works the same way as the SMS timer above, but for the voice-code button captured in
		// getVoiceAuth.
		VoiceAuthCodeTimer.setAuthCodeTimerListener(new VoiceAuthCodeTimer.VoiceAuthCodeTimerListener(){
			
			public void onChange(int time, String phone) {
				if (btnGetVoiceAuth != null) {
					if (time <= 0) {
						btnGetVoiceAuth.setEnabled(true);
						btnGetVoiceAuth.setText(getString(R.string.receive_voice_code));
					} else {
                        btnGetVoiceAuth.setEnabled(false);
                        btnGetVoiceAuth.setText(getString(R.string.receive_voice_code) + "（" + time + "）");
					}
				}
			}
		});

	}
    /**
     *
     * 用途：打开用户协议界面
     */
	public void userAgreement(View v){
		Intent intent=new Intent(mContext, UserAgreementActivity.class);
		startActivity(intent);
	}

	public void back(View v) {
		finish();
	}


    /**
     *
     * 用途：点击确认注册的方法
     *
     * 注意事项：依次校验电话号码、验证码和密码，全部有效后才进行注册流程
     */
	public void reg(View v) {
		// Dashes inserted by the formatter are stripped before validation, so "138-1234-5678" is
		// checked as "13812345678".
		phone = editPhone.getText().toString().trim();
        phone=phone.replace("-","");//去掉-号
		if (!StringUtils.isPhone(phone)) {
			ViewUtils.inputInvalidShock(editPhone, Utils.d2p(3));
			ToastManager.showToast(mContext, R.string.input_valid_phone);
			return;
		}

		authCode = editAuthCode.getText().toString().trim();
		if (!StringUtils.isAuthCode(authCode)) {
			ViewUtils.inputInvalidShock(editAuthCode, Utils.d2p(3));
			ToastManager.showToast(mContext, R.string.input_valid_auth_code);
			return;
		}

		password = editPassword.getText().toString().trim();
		// The password is trimmed first, so surrounding spaces do not count toward the
		// six-character minimum.
		if (password.length() < 6) {
			ViewUtils.inputInvalidShock(editPassword, Utils.d2p(3));
			ToastManager.showToast(mContext, R.string.input_valid_password);
			return;
		}
		// Only the registered user gets the "+86" prefix; the code requests send the bare digits.
		user.setPhone("+86"+phone);

		// showDialog(2) must come before register, because it creates horizontalProgressDialog,
		// which the progress callback below updates.
		showDialog(2);
		regTask = userApi.register(3, user, authCode, password, new ProgressListener() {
			
			public void progress(int progress) {
				horizontalProgressDialog.updateProgress(progress);
			}
		});
	}

	/**
	 * Keeps the clicked button so the timer listener can count down on it, then asks for an SMS
	 * code under request code 1.
	 */
	public void getAuth(View v) {
		btnGetAuth = (Button) v;
		phone = editPhone.getText().toString().trim();
        phone=phone.replace("-","");
		if (!StringUtils.isPhone(phone)) {
			ViewUtils.inputInvalidShock(editPhone, Utils.d2p(3));
			ToastManager.showToast(mContext, R.string.input_valid_phone);
			return;
		}
		showCircleProgressDialog();
		userApi.getAuthCode(1, phone, 1,false);
	}
	
	public void getVoiceAuth(View v){
		btnGetVoiceAuth = (Button) v;
		phone = editPhone.getText().toString().trim();
        phone=phone.replace("-","");
		if (!StringUtils.isPhone(phone)) {
			ViewUtils.inputInvalidShock(editPhone, Utils.d2p(3));
			ToastManager.showToast(mContext, R.string.input_valid_phone);
			return;
		}
		showCircleProgressDialog();
		
		// Same flow as getAuth, but with request code 2 and the last argument true, so success
		// runs the voice branch in the listener.
		userApi.getAuthCode(2, phone, 1,true);
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs opened with showDialog are built here once per id and then reused;
		// horizontalProgressDialog is assigned only here.
		Dialog dialog = null;
		switch (id) {
		case 1:
			ConfirmDialog confirmDialog = new ConfirmDialog(this) {

				public void onOkButtonClicked(ConfirmDialog dialog) {
					dialog.cancel();
				}
			};
			confirmDialog.setText(R.string.receiving_voice_hint);
			confirmDialog.setOkButtonText(R.string.know);
			dialog = confirmDialog;
			break;
		case 2:
			horizontalProgressDialog = new HorizontalProgressDialog(this) {

				public void onCancleButtonClicked(HorizontalProgressDialog dialog) {
					// Sets the progress to -1 and then cancels the running registration task, if
					// there is one.
					dialog.updateProgress(-1);
					if (regTask != null) {
						regTask.cancel(true);
					}
				}
				
				// Once the upload reaches full progress, a circle spinner covers the wait for the
				// server reply; the result listener cancels it.
				protected void onProgressComplete() {
					super.onProgressComplete();
					showCircleProgressDialog();
				}
			};
			//进度条不可通过返回键取消
			horizontalProgressDialog.setCancelable(false);
			horizontalProgressDialog.setTitle(R.string.is_registering);
			horizontalProgressDialog.setCancleButtonText(R.string.cancel);
			dialog = horizontalProgressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
