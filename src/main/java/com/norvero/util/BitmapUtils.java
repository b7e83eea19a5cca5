/*
 * Saves bitmaps as JPEG files, and shrinks images in two stages: a power-of-two decode sample,
 * then exact scaling to the size limit.
 */
package com.norvero.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvero.Log.CTLog;
import com.norvero.image.CacheConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * 把Bitmap存为JPEG文件, 成功返回true
	 */
	public static boolean bitmapToFile(Bitmap bitmap, File file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			CTLog.e("BitmapUtils", e);
			return false;
		}
	}

	/**
	 * 压缩图片: 长边缩到maxSize像素以内, 按quality存为JPEG。
	 * overwrite为true时覆盖原文件, 否则写到图片目录的新文件。返回压缩后的文件, 失败时返回原文件
	 */
	public static File compressImage(File file, int maxSize, int quality, boolean overwrite) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sampleSize = 1;
		// Doubles the sample while the halved long side still reaches maxSize. A 4000-pixel side
		// with maxSize 1000 gives 2, then 4, and stops before 8 because 500 < 1000.
		while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			return file;
		}
		// Exact scaling finishes the job: a 3000-pixel side samples by 2 to 1500, then scale
		// 1000/1500 brings it to 1000.
		float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		File result = overwrite ? file : new File(CacheConfig.getImgDir() + System.currentTimeMillis() + "_compress.jpg");
		try (FileOutputStream out = new FileOutputStream(result)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			CTLog.e("BitmapUtils", e);
			// A write failure returns the input file, as a decode failure does.
			result = file;
		}
		bitmap.recycle();
		return result;
	}
}
