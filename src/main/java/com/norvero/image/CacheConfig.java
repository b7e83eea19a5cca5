/*
 * Returns the photo subdirectory under the app root directory, creating it if missing, ending in a
 * slash.
 */
package com.norvero.image;

import com.norvero.config.Config;

import java.io.File;

public class CacheConfig {

	/** 拍照、选图、压缩用的图片目录(与Fresco的img缓存分开), 以/结尾 */
	public static String getImgDir() {
		File dir = new File(Config.getRootDir(), "photo");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
