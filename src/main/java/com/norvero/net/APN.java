/*
 * Reads the proxy host and port of the preferred APN from the telephony provider, only while the
 * active network is mobile.
 */
package com.norvero.net;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 首选接入点(APN)的代理设置, 如 cmwap 的代理
 */
public class APN {

	private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	public String proxy;
	public int port;

	/**
	 * False for both a null and an empty host.
	 */
	public boolean hasProxy() {
		return !TextUtils.isEmpty(proxy);
	}

	/**
	 * 当前为移动网络时读取首选APN; 非移动网络或读不到时返回null
	 */
	public static APN getPreferAPN(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network or a non-mobile one returns null, as does a null cursor or an empty
		// result.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return null;
		}
		Cursor cursor = context.getContentResolver().query(PREFER_APN_URI, new String[] { "proxy", "port" }, null, null, null);
		if (cursor == null) {
			return null;
		}
		APN apn = null;
		try {
			if (cursor.moveToFirst()) {
				apn = new APN();
				apn.proxy = cursor.getString(0);
				// The port is parsed as an int; a non-numeric value throws NumberFormatException,
				// though the finally block still closes the cursor.
				String port = cursor.getString(1);
				// 没填端口时用80
				apn.port = TextUtils.isEmpty(port) ? 80 : Integer.parseInt(port);
			}
		} finally {
			cursor.close();
		}
		return apn;
	}
}
