package com.norvero.config;

import com.norvero.App;
import com.norvero.R;

import java.io.File;

/**
 * 应用设置: 服务器地址, 存储目录
 */
public class Config {

	/** 接口服务器地址: 系统属性 youkong.host, 否则取 R.string.host_url */
	public static String getHostUrl() {
		String host = System.getProperty("youkong.host");
		return host != null ? host : App.appContext.getString(R.string.host_url);
	}

	/** 微信接口(/sns/*)地址: 系统属性 weixin.host, 否则同接口服务器 */
	public static String getWeixinHost() {
		String host = System.getProperty("weixin.host");
		return host != null ? host : getHostUrl();
	}

	/** 应用根目录(外部存储的应用目录, 没有时用内部files目录), 以/结尾 */
	public static String getRootDir() {
		File dir = App.appContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = App.appContext.getFilesDir();
		}
		return dir.getAbsolutePath() + "/";
	}
}
