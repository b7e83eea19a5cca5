/*
 * File helpers: one resolves a media content Uri to a path through the MediaStore DATA column, the
 * other copies a file through an 8 KB buffer.
 */
package com.norvero.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.norvero.Log.CTLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	/**
	 * content:// 形式的图片Uri转为文件路径, 查不到时返回null
	 */
	public static String getFilepathFromContentUri(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = null;
		// Only the first row is read; an empty result or a null cursor gives null.
		if (cursor.moveToFirst()) {
			path = cursor.getString(0);
		}
		cursor.close();
		return path;
	}

	/**
	 * 复制文件, 成功返回true
	 */
	public static boolean copyFile(File src, File dest) {
		// Both streams close through try-with-resources. Any IOException is logged and reported as
		// false, possibly after part of dest was written.
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			CTLog.e("IOUtils", e);
			return false;
		}
	}
}
