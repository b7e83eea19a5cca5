/*
 * Collects user feedback whose form depends on the "feedBackType" extra (default 1). Type 0 asks
 * for a phone number, type 1 for a phone number plus images, and type 2 for images only, with its
 * own title. Each chosen image is copied into a new file in the image cache directory, compressed,
 * shown as a thumbnail and added to files. The add button disappears after the third image. commit
 * validates by type and sends everything through userApi.feedBack with request code 2; success
 * shows a thanks toast and closes the screen.
 */
package com.norvero.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvero.App;
import com.norvero.R;
import com.norvero.api.ApiResult;
import com.norvero.api.ApiReturnResultListener;
import com.norvero.api.UserApi;
import com.norvero.image.CacheConfig;
import com.norvero.util.BaseTextWatcher;
import com.norvero.util.BitmapUtils;
import com.norvero.util.IOUtils;
import com.norvero.util.StringUtils;
import com.norvero.util.ToastManager;
import com.norvero.util.Utils;
import com.norvero.util.ViewUtils;
import com.norvero.view.font.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

	LinearLayout layoutFile;
	View btnAddFile;
	/**
	 * A new path is created on each pick. It joins files only once setAvatar finds it exists.
	 */
	private File tempFile;
	/**
	 * Files are kept in the order picked, while thumbnails are inserted at position 0, so the
	 * newest image shows first.
	 */
	ArrayList<File> files = new ArrayList<File>();
	TextView tvTitle;
	TextView btnCommit;
	String content;
	String phone;
	
	private int feedBackType; 
	private UserApi userApi;
	EditText editContent;
	EditText editPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_feedback);
		feedBackType = getIntent().getIntExtra("feedBackType", 1);
		userApi = new UserApi(mContext);
		userApi.setReturnResultListener(new ApiReturnResultListener() {
			@Override
			public <T> void onReturnSucceedResult(int requestCode, ApiResult<T> apiResult) {
				if(requestCode==2){
					cancelCircleProgressDialog();
					ToastManager.showToast(App.appContext, R.string.finish_feedback);
					finish();
				}
			}

			@Override
			public <T> void onReturnFailResult(int requestCode, ApiResult<T> apiResult) {
				if(requestCode == 2){
					cancelCircleProgressDialog();
					showErrorToast(apiResult);
				}
			}
		});
		
		initLayout();
	}
	
	private void initLayout() {
		editContent = (EditText) findViewById(R.id.edit_content);
		editPhone = (EditText) findViewById(R.id.edit_phone);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnCommit = (TextView) findViewById(R.id.btn_commit);
		layoutFile = (LinearLayout) findViewById(R.id.layout_file);
		RelativeLayout.LayoutParams commitParams = (RelativeLayout.LayoutParams) btnCommit.getLayoutParams();
		RelativeLayout.LayoutParams layoutFileParams = (RelativeLayout.LayoutParams) layoutFile.getLayoutParams();
		// Types other than 0, 1 and 2 leave visibility and positions as the layout XML defines
		// them, and keep the default title.
		if(feedBackType == 0){
			layoutFile.setVisibility(View.GONE);
			editPhone.setVisibility(View.VISIBLE);
			commitParams.addRule(RelativeLayout.BELOW, R.id.edit_phone);
			commitParams.topMargin = Utils.d2p(45);
		}else if(feedBackType == 1){
			editPhone.setVisibility(View.VISIBLE);
			layoutFile.setVisibility(View.VISIBLE);
			layoutFileParams.addRule(RelativeLayout.BELOW, R.id.edit_phone);
			layoutFile.setLayoutParams(layoutFileParams);
			commitParams.addRule(RelativeLayout.BELOW, R.id.layout_file);
			commitParams.topMargin = Utils.d2p(25);
		}else if(feedBackType == 2){
			editPhone.setVisibility(View.GONE);
			layoutFile.setVisibility(View.VISIBLE);
			layoutFileParams.addRule(RelativeLayout.BELOW, R.id.edit_content);
			layoutFile.setLayoutParams(layoutFileParams);
			commitParams.addRule(RelativeLayout.BELOW, R.id.layout_file);
			commitParams.topMargin = Utils.d2p(25);
			tvTitle.setText(R.string.title_feedback2);
		}
		btnCommit.setLayoutParams(commitParams);
		editPhone.addTextChangedListener(new BaseTextWatcher(){
			
			// The number of characters the last edit replaced. A value of 1 with a shorter result
			// means a single character was deleted.
			int changeBefore;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeBefore = before;
				super.onTextChanged(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Formats input as 3-4-4 digits. A digit that makes the length 3 or 8 gets a "-"
				// appended, so "138" becomes "138-". A "-" is kept only at lengths 4 or 9; any
				// other non-digit is removed. Backspacing "138-" gives "138", and since
				// changeBefore is 1 the "8" is removed as well, leaving "13". The append calls the
				// watcher again, and that second pass lands in the first branch.
				if (s.length() > 0) {
					char inputEndChar = s.charAt(s.length() - 1);
					// 格式化电话号
					if ((s.length() == 4 || s.length() == 9) && "-".equals(inputEndChar + "")) {
					} else if ((s.length() == 3 || s.length() == 8) && StringUtils.isNumber(inputEndChar + "")) {
						if (changeBefore == 1) {
							s.delete(s.length() - 1, s.length());
						} else {
							s.append("-");
						}
					} else if (!StringUtils.isNumber(inputEndChar + "")) {
						s.delete(s.length() - 1, s.length());
					}
				}
				super.afterTextChanged(s);
			}
		});
	}

	public void addFile(View v){
		btnAddFile = v;
		getAndCropAvatar();
	}
	
	public void commit(View v) {
		// 验证电话号
		if(feedBackType == 0 || feedBackType == 1){
			// Dashes are removed before validation, so "138-1234-5678" is checked and sent as
			// digits only. For type 2 this branch is skipped and phone stays null.
			if(StringUtils.isPhone(phone = editPhone.getText().toString().trim().replace("-", ""))){
			}else{
				ViewUtils.inputInvalidShock(editPhone, Utils.d2p(3));
				ToastManager.showToast(mContext, R.string.tip_input_phone);
				return;
			}
		}
		// Type 2 needs at least one image; types 0 and 1 may be sent without any.
		if(feedBackType ==2 && files.size()<=0){
			ToastManager.showToast(mContext, R.string.please_select_picture);
			return;
		}
		content = editContent.getText().toString().trim();
		if(StringUtils.isEmpty(content)){
			ViewUtils.inputInvalidShock(editContent, Utils.d2p(3));
			ToastManager.showToast(mContext,R.string.fill_feedback);
			return;
		}
		showCircleProgressDialog();
		userApi.feedBack(2, feedBackType, phone, content, files);
	}
	
	public void back(View v) {
		finish();
	}
	
	private void getAndCropAvatar(){
		tempFile = new File(CacheConfig.getImgDir() + System.currentTimeMillis() + "_temp.jpg");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
        intent.setType("image/*");  
        // Asks the picker to write straight into tempFile. Pickers that ignore this are handled in
        // onActivityResult through the returned Uri or bitmap.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);  
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
        
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1:
				// If the picker already wrote a non-empty tempFile, it is used as is; otherwise
				// the image is rebuilt from the result data.
				if(tempFile != null && tempFile.exists() && tempFile.length()>0){
				}else if(data != null){
					Uri uri = data.getData();
					if(uri!=null){
						String filepath = uri.toString();
						if(filepath.toLowerCase().startsWith("content:")){
							filepath = IOUtils.getFilepathFromContentUri(this, uri);
						}else if(filepath.toLowerCase().startsWith("file://") && filepath.length()>7){
							// 去除file://
							filepath = filepath.substring(7, filepath.length());
						}
						if(filepath != null){
							File temp = new File(filepath);
							IOUtils.copyFile(temp, tempFile);
							BitmapUtils.compressImage(tempFile, 1000, 90, false);
						}
					}else{
						// With no Uri, the image is taken from a bitmap in the "data" extra,
						// written into tempFile and compressed.
						Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
						if (bitmap != null) {
							BitmapUtils.bitmapToFile(bitmap, tempFile);
							BitmapUtils.compressImage(tempFile, 1000, 90, false);
						}
					}
				}
				// Runs after every OK result. If nothing was written to tempFile, setAvatar finds
				// no file and adds nothing.
				setAvatar();
				break;
			}
		}else{
			// On cancel, the reference is dropped only if no file was created. A file that was
			// written is kept as is and is not added to files.
			if(tempFile != null && !tempFile.exists()){
				tempFile=null;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setAvatar(){
		if(tempFile != null && tempFile.exists()){
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.d2p(62), Utils.d2p(62));
			imageView.setLayoutParams(params);
			// Set on the same params object already given to the view, so the margin still applies
			// when the view is laid out.
			params.rightMargin = Utils.d2p(17);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			layoutFile.addView(imageView, 0);
			imageView.setImageBitmap(BitmapFactory.decodeFile(tempFile.getAbsolutePath()));
			files.add(tempFile);
			// btnAddFile is the view passed to addFile, so it is always set before an image can
			// arrive.
			if(files.size()>=3){
				btnAddFile.setVisibility(View.GONE);
			}
		}
	}
}
