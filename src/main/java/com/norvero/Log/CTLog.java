/*
 * Static wrappers over android.util.Log; most take a caller tag, while debug logs any object under
 * the fixed tag "youkong".
 */
package com.norvero.Log;

import android.util.Log;

/**
 * android.util.Log 的封装
 */
public class CTLog {
	private static final String TAG = "youkong";

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, Throwable e) {
		// Uses the exception's toString as the message and passes the exception so its stack trace
		// is logged too.
		Log.e(tag, e.toString(), e);
	}

	/** 调试信息, 使用统一的TAG */
	public static void debug(Object msg) {
		// String.valueOf turns a null msg into "null" instead of throwing.
		Log.d(TAG, String.valueOf(msg));
	}
}
