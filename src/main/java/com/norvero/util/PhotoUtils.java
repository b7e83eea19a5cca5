/*
 * Starts the camera or a gallery chooser for a result, so the caller's onActivityResult receives
 * the same request code.
 */
package com.norvero.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class PhotoUtils {

	/**
	 * 拍照, 照片写入file
	 */
	public static void capturePhoto(Activity activity, int requestCode, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从相册选图, 结果的data为图片Uri
	 */
	public static void getPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), requestCode);
	}
}
