/*
 * Shows the cached user profile and lets the user change gender, birthday, height and portrait
 * through numbered dialogs, while nickname, signature and WeChat id are edited in separate
 * activities. Each change writes the new text into the view at once, shows a circular progress
 * dialog and sends an update through userApi with a request code (4 gender, 5 birthday, 6 height,
 * 7 portrait). The listener set in onCreate dismisses that progress and records the edit limits in
 * SettingConfig. A portrait goes from dialog 5 to a gallery or camera activity, then a crop
 * activity, and finally setAvatar uploads it behind progress dialog 6. The shared tempFile carries
 * the image between those activity results.
 */
package com.norvero.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvero.R;
import com.norvero.api.ApiResult;
import com.norvero.api.ApiReturnResultListener;
import com.norvero.api.UserApi;
import com.norvero.entity.User;
import com.norvero.image.CacheConfig;
import com.norvero.net.ProgressListener;
import com.norvero.oapi.SettingConfig;
import com.norvero.util.AsyncTask;
import com.norvero.util.BitmapUtils;
import com.norvero.util.IOUtils;
import com.norvero.util.StringUtils;
import com.norvero.util.ToastManager;
import com.norvero.util.Utils;
import com.norvero.view.ConfirmDialog;
import com.norvero.view.DatePicker;
import com.norvero.view.HeightPicker;
import com.norvero.view.HorizontalProgressDialog;
import com.norvero.view.ListDialog;
import com.norvero.view.font.TextView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MineInfoActivity extends BaseActivity {
	HorizontalProgressDialog horizontalProgressDialog;
	/**
	 * Handle returned by uploadHead; the cancel button of progress dialog 6 cancels it.
	 */
	AsyncTask uploadTask;
	SimpleDraweeView ivPortrait;
	TextView tvNick;
	TextView tvSex;
	TextView tvBirthday;
	TextView tvHeight;
	TextView tvSign;
	TextView tvSexArrow;
	TextView tvWeixin;
	/**
	 * Filled from the cache by refreshInfo and refreshPortrait, and passed as the current user to
	 * every update call.
	 */
	User user = new User();
	private TextView tv_we_chat;
	private View layout_we_chat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_info);
		userApi = new UserApi(mContext);
		// userApi must exist before any dialog handler runs, since every update and the portrait
		// upload go through it.
		userApi.setReturnResultListener(new ApiReturnResultListener() {
			@Override
			public <T> void onReturnSucceedResult(int requestCode,
					ApiResult<T> apiResult) {
				if (requestCode == 4) {
					cancelCircleProgressDialog();
					// A stored gender count of 1 makes updateSex ignore later taps, and
					// refreshGender then removes the arrow icon.
					SettingConfig.saveGenderCount(1);
					refreshGender();
				} else if (requestCode == 5) {
					cancelCircleProgressDialog();
					// updateBirthday and updateHeight read these day counts back and show a toast
					// instead of the picker while they are above zero.
					SettingConfig.saveAgeDays(30);
				} else if (requestCode == 6) {
					cancelCircleProgressDialog();
					SettingConfig.saveHeightDays(30);
				} else if (requestCode == 7) {
					// Request 7 is the portrait upload; this dismisses the circular progress that
					// appears when the upload bar completes.
					cancelCircleProgressDialog();
				}
			}

			@Override
			public <T> void onReturnFailResult(int requestCode,
					ApiResult<T> apiResult) {
				// On failure the progress is dismissed and the error is reported; the value
				// already written into the view stays until the next refreshInfo.
				if (requestCode == 4) {
					cancelCircleProgressDialog();
					showErrorToast(apiResult);
				} else if (requestCode == 5) {
					cancelCircleProgressDialog();
					showErrorToast(apiResult);
				} else if (requestCode == 6) {
					cancelCircleProgressDialog();
					showErrorToast(apiResult);
				} else if (requestCode == 7) {
					cancelCircleProgressDialog();
					showErrorToast(apiResult);
				}
			}
		});
		initLayout();
	}

	private void initLayout() {
		ivPortrait = (SimpleDraweeView) findViewById(R.id.image_view);
		// The portrait is loaded once, at layout time; later changes are shown directly by
		// setAvatar.
		refreshPortrait();
		tvNick = (TextView) findViewById(R.id.tv_nick);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvSexArrow = (TextView) findViewById(R.id.tv_sex_arrow);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		tvHeight = (TextView) findViewById(R.id.tv_height);
		tvSign = (TextView) findViewById(R.id.tv_sign);
		tvWeixin = (TextView) findViewById(R.id.tv_weixin);
		tv_we_chat = (TextView) findViewById(R.id.tv_we_chat);
		layout_we_chat = findViewById(R.id.we_chat);
		refreshInfo();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the cache on return from the edit activities, so a new nickname, signature or
		// WeChat id appears.
		refreshInfo();
	}

	private void refreshInfo() {
		UserApi.getCacheUserInfo(user);
		tvNick.setText(user.getNick());
		refreshGender();
		tvBirthday.setText(user.getBirthday());
		tvWeixin.setText(user.getWeixin());
		tvSign.setText(user.getPersonalInfo());
		// A height of zero or less is not shown, so dialog 4 then finds no match and falls back to
		// 170cm.
		if (user.getHeight() > 0) {
			tvHeight.setText(user.getHeight() + "cm");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The WeChat row is editable only while the stored change count is below 1; otherwise it
		// is made unclickable and its drawables are removed.
		if (SettingConfig.readWeChatIdChangeTimes() < 1) {
			layout_we_chat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(mContext, EditWeiXinActivity.class));
				}
			});
		} else {
			layout_we_chat.setClickable(false);
			tv_we_chat.setCompoundDrawables(null, null, null, null);
		}
	}

	private void refreshGender() {
		// Gender 0 is female and 1 male: the reverse of the positions in the list of dialog 1.
		if (user.getGender() == 0) {
			tvSex.setText(R.string.mine_girl);
		} else if (user.getGender() == 1) {
			tvSex.setText(R.string.mine_boy);
		} else {
			tvSex.setText(R.string.mine_sex_null);
		}
		// After a gender change the arrow is removed, matching updateSex, which opens dialog 1
		// only at count 0.
		if (SettingConfig.readGenderCount() == 1) {
			tvSexArrow.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
		}
	}

	private void refreshPortrait() {
		UserApi.getCacheUserInfo(user);
		if(StringUtils.isNotEmpty(user.getUserImgUrl())){
			// A URL containing this host string is requested at a fitted size based on
			// Utils.d2p(57); any other URL is loaded as stored, and an empty one leaves the view
			// untouched.
			if(user.getUserImgUrl().contains("imgcdn.example")){
				ivPortrait.setImageURI(Uri.parse(Utils.getFitScreenImageUrl(user.getUserImgUrl(), Utils.d2p(57))));
			}else{
				ivPortrait.setImageURI(Uri.parse(user.getUserImgUrl()));
			}
		}
	}

	public void uploadPortrait(View v) {
		showDialog(5);
	}

	public void updateBirthday(View v) {
		// A positive day count blocks the birthday picker, and the toast puts that count into its
		// message.
		int days = SettingConfig.readAgeDays();
		if (days > 0) {
			ToastManager.showToast(getBaseContext(),
					String.format("还有%s天才能修改", days + ""));
		} else {
			showDialog(3);
		}
	}

	public void updateSex(View v) {
		int count = SettingConfig.readGenderCount();
		// Any count other than 0 ignores the tap without feedback.
		if (count == 0) {
			showDialog(1);
		}
	}

	public void updateHeight(View v) {
		int days = SettingConfig.readHeightDays();
		if (days > 0) {
			ToastManager.showToast(getBaseContext(),
					String.format("还有%s天才能修改", days + ""));
		} else {
			showDialog(4);
		}
	}

	public void toEditNick(View v) {
		int days = SettingConfig.readNickDays();
		// The same day-count gate as birthday and height, but it opens EditNickActivity instead of
		// a dialog.
		if (days > 0) {
			ToastManager.showToast(getBaseContext(),
					String.format("还有%s天才能修改", days + ""));
		} else {
			startActivity(new Intent(mContext, EditNickActivity.class));
		}
	}

	public void toEditSign(View v) {
		startActivity(new Intent(mContext, EditSignActivity.class));
	}

	/**
	 * Position picked in dialog 1 and read by the confirm handler of dialog 2: 0 is the first
	 * entry (boy), 1 the second (girl).
	 */
	private int sexPosition = 0;

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			ListDialog listDialog = new ListDialog(this);
			dialog = listDialog;
			listDialog.setData(new String[] { getString(R.string.mine_boy),
					getString(R.string.mine_girl) });
			listDialog.setItemClickListener(new ListDialog.OnItemClickListener() {

				@Override
				public void onItemClick(int position) {
					sexPosition = position;
					showDialog(2);
				}
			});
			break;
		case 2:
			// Confirming writes the chosen label into the view at once and sends request 4.
			ConfirmDialog confirmDialog = new ConfirmDialog(mContext) {
				protected void onCancleButtonClicked(ConfirmDialog ctDialog) {
					ctDialog.cancel();
					super.onCancleButtonClicked(ctDialog);
				};

				protected void onOkButtonClicked(ConfirmDialog ctDialog) {
					ctDialog.cancel();
					String sexArray[] = new String[] { getString(R.string.mine_boy),
							getString(R.string.mine_girl) };
					tvSex.setText(sexArray[sexPosition]);
					showCircleProgressDialog();
					User newUser = new User();
					// Worked case: picking the first entry (position 0) sends gender 1, and
					// picking the second sends gender 0.
					newUser.setGender(1 - sexPosition);
					userApi.updateUserInfo(4, user, newUser);
					super.onOkButtonClicked(ctDialog);
				};
			};
			dialog = confirmDialog;
			confirmDialog.setTitle(R.string.update_sex_hint);
			confirmDialog.setCancleButtonText(R.string.cancel);
			confirmDialog.setOkButtonText(R.string.mine_xg);
			break;
		case 3:
			DatePicker pickerDialog = new DatePicker(mContext) {
				protected void onCancleButtonClicked(DatePicker ctDialog) {
					ctDialog.cancel();
					super.onCancleButtonClicked(ctDialog);
				};

				protected void onOkButtonClicked(DatePicker ctDialog) {
					ctDialog.cancel();
					Calendar selectTime = ctDialog.getSelectTime();
					SimpleDateFormat formatter;
					// Formats the picked day as yyyy-MM-dd, for example 1995-01-01, the same form
					// the initial value is parsed from below.
					formatter = new SimpleDateFormat("yyyy-MM-dd");
					Date curDate = new Date(selectTime.getTimeInMillis());
					String dateStr = formatter.format(curDate);
					tvBirthday.setText(dateStr);
					showCircleProgressDialog();
					User newUser = new User();
					newUser.setBirthday(dateStr);
					userApi.updateUserInfo(5, user, newUser);
					super.onOkButtonClicked(ctDialog);
				};

			};
			// Selectable birthdays run from 80 years ago to 14 years ago, counted from the moment
			// the dialog is built.
			Calendar minTime = Calendar.getInstance();
			minTime.add(Calendar.YEAR, -80);
			Calendar maxTime = Calendar.getInstance();
			maxTime.add(Calendar.YEAR, -14);
			pickerDialog.setMinTime(minTime);
			pickerDialog.setMaxTime(maxTime);
			Calendar selectTime = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// Empty or malformed text throws ParseException, so the picker then starts at 1
			// January 1995.
			try {
				Date date = formatter.parse(tvBirthday.getText().toString()
						.trim());
				if (date != null) {
					selectTime.setTime(date);
				} else {
					selectTime.set(Calendar.YEAR, 1995);
					selectTime.set(Calendar.MONTH, Calendar.JANUARY);
					selectTime.set(Calendar.DATE, 1);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				selectTime.set(Calendar.YEAR, 1995);
				selectTime.set(Calendar.MONTH, Calendar.JANUARY);
				selectTime.set(Calendar.DATE, 1);
			}
			pickerDialog.setSelectTime(selectTime);
			dialog = pickerDialog;
			break;
		case 4:
			final ArrayList<String> heigthValues = new ArrayList<String>();
			// 61 entries, 140cm to 200cm, so list index i stands for height i + 140.
			for (int i = 140; i <= 200; i++) {
				heigthValues.add(i + "cm");
			}
			HeightPicker heightPicker = new HeightPicker(mContext) {
				protected void onCancleButtonClicked(HeightPicker ctDialog) {
					ctDialog.cancel();
					super.onCancleButtonClicked(ctDialog);
				};

				protected void onOkButtonClicked(HeightPicker ctDialog) {
					ctDialog.cancel();
					int index = getCurIndex();
					String height = heigthValues.get(index);
					tvHeight.setText(height);
					showCircleProgressDialog();
					User newUser = new User();
					// Worked case: index 30 is "170cm" and sends height 170.
					newUser.setHeight(index + 140);
					userApi.updateUserInfo(6, user, newUser);
					super.onOkButtonClicked(ctDialog);
				};
			};
			heightPicker.setValues(heigthValues);
			int index = heigthValues.indexOf(tvHeight.getText().toString()
					.trim());
			// A missing value (-1) preselects 170cm.
			if (index < 0 || index >= heigthValues.size()) {
				heightPicker.setCurIndex(heigthValues.indexOf("170cm"));
			} else {
				heightPicker.setCurIndex(index);
			}
			dialog = heightPicker;
			break;
		case 5:
			ListDialog listDialog2 = new ListDialog(mContext);
			// Position 0 captures with the camera and position 1 picks from the gallery; any other
			// position does nothing.
			listDialog2.setData(getResources().getStringArray(R.array.my_upload_pic_items));
			listDialog2.setItemClickListener(new ListDialog.OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					switch (position) {
					case 0:
						captureAvatar();
						break;
					case 1:
						getAvatar();
						break;
					}
				}
			});
			dialog = listDialog2;
			break;
		case 6:
			// The reference is kept so that the progress callback in setAvatar can update the bar.
			dialog = horizontalProgressDialog = new HorizontalProgressDialog(this) {
				@Override
				public void onCancleButtonClicked(HorizontalProgressDialog dialog) {
					// Passes -1 to the bar and cancels the running upload task; this handler does
					// not dismiss the dialog itself.
					dialog.updateProgress(-1);
					if(uploadTask != null){
						uploadTask.cancel(true);
					}
				}
		
				@Override
				protected void onProgressComplete() {
					super.onProgressComplete();
					// When the bar completes, the circular progress takes over until the listener
					// handles request 7.
					showCircleProgressDialog();
				}
			};
			// The back key cannot dismiss it, so the cancel button handler above is the way to
			// stop the upload.
			horizontalProgressDialog.setCancelable(false);
			horizontalProgressDialog.setTitle(R.string.upload_iamge_text);
			horizontalProgressDialog.setCancleButtonText(R.string.cancel);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	public void back(View v) {
		finish();
	}
	
	private File tempFile;
	
	private void getAvatar() {
		// Each pick gets a fresh file named with the current time under the image cache directory;
		// request 1 marks the gallery result.
		tempFile = new File(CacheConfig.getImgDir() + System.currentTimeMillis() + "_temp.jpg");
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	  	intent.putExtra("return-data", false);
        final Intent chooserIntent = Intent.createChooser(intent, "选择图片");
		startActivityForResult(chooserIntent, 1);
	}

	private void captureAvatar() {
		tempFile = new File(CacheConfig.getImgDir() + System.currentTimeMillis() + "_temp.jpg");
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes straight into tempFile, which onActivityResult checks for content to
		// decide whether to crop it.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 2);
	}

	private void cropAvatar(Uri uri) {
		// The crop writes its 1:1, 1000 by 1000 result back into tempFile, so a camera image is
		// replaced in place; request 3 then hands it to setAvatar.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX , aspectY :  宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", 1000);
		intent.putExtra("outputY", 1000);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile)); 
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	  	intent.putExtra("return-data", false);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled per request; any other result forgets a tempFile that was
		// never written.
		switch (resultCode) {//Activity.RESULT_OK
		case RESULT_OK:
			switch (requestCode) {
			case 1:
			case 2:
				boolean isCrop = false;
				// A non-empty tempFile means the image was already written there, so it is cropped
				// directly and the data intent is ignored.
				if(tempFile != null && tempFile.exists() && tempFile.length() >= 1){
					isCrop = true;
					cropAvatar(Uri.fromFile(tempFile));
				}
				if(!isCrop && data != null){
					//从图库
					final Uri uri = data.getData();
	                if (uri != null) {
	                	String imgPath = uri.toString();
	    				if(imgPath.toLowerCase().startsWith("content:")){
	    					imgPath = IOUtils.getFilepathFromContentUri(this, uri);
	    				}else if(imgPath.toLowerCase().startsWith("file://")){
	    					if(imgPath.length() > 7){
	    						imgPath = imgPath.substring(7, imgPath.length());
	    					}
	    				}
	    				if (imgPath != null) {
	    					File file = new File(imgPath);
	    					// The picked file is copied into tempFile, so the crop reads and
	    					// writes the copy rather than the picked file.
	    					if(IOUtils.copyFile(file, tempFile)){
	    						cropAvatar(Uri.fromFile(tempFile));
	    						isCrop = true;
	    					}
	    				}
	                }else if(!isCrop){
		                // With no URI, a bitmap in the "data" extra is written to tempFile and
		                // cropped instead.
		                Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
		                if (bitmap != null){
		                	BitmapUtils.bitmapToFile(bitmap, tempFile);
		                	cropAvatar(Uri.fromFile(tempFile));
		                }
	                }
				}
				break;
			case 3:
				// When no tempFile exists, a bitmap returned with the crop result is saved to a
				// new file so that setAvatar has something to upload.
				if(tempFile == null && data != null){
	                Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
	                if (bitmap != null){
	                	tempFile = new File(CacheConfig.getImgDir() + System.currentTimeMillis() + "_temp.jpg");
	                	BitmapUtils.bitmapToFile(bitmap, tempFile);
	                }
				}
				setAvatar();
				break;
			}
			break;
			default:
				if(tempFile != null && !tempFile.exists()){
        			tempFile = null;
        		}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private File uploadFile;
	private UserApi userApi = null;
	private void setAvatar() {
		// Nothing is shown or uploaded when the crop produced no file.
		if(tempFile == null || !tempFile.exists()){
			return;
		}
		ivPortrait.setImageURI(Uri.fromFile(tempFile));
		// The file from the previous upload is deleted before the new one replaces it in
		// uploadFile.
		deleteUploadFile();
		uploadFile = tempFile;
		//显示更新头像进度条
		showDialog(6);
		// showDialog(6) runs before this call so that horizontalProgressDialog exists when
		// progress callbacks arrive; the outcome reaches the listener as request 7.
		uploadTask = userApi.uploadHead(7, user, uploadFile, new ProgressListener() {
			@Override
			public void progress(int progress) {
				horizontalProgressDialog.updateProgress(progress);
			}
		});
	}
	
	private void deleteUploadFile(){
		if(uploadFile != null && uploadFile.exists()){
			uploadFile.delete();
		}
	}
}
