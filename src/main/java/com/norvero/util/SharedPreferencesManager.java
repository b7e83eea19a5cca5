/*
 * Reads and writes single values in named private preferences files through App.appContext. That
 * context must be set before any call. Each write opens its own editor and calls commit, so it is
 * written before the method returns. The file name chosen by the caller is the only thing that
 * separates the stores.
 */
package com.norvero.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvero.App;

public class SharedPreferencesManager {

	private static SharedPreferences getSharedPre(String preferencesName) {
		return App.appContext.getSharedPreferences(
				preferencesName, Context.MODE_PRIVATE);
	}

	public static void remove(String preferencesName, String key) {
		SharedPreferences sharedPre = getSharedPre(preferencesName);
		SharedPreferences.Editor edit = sharedPre.edit();
		edit.remove(key);
		// commit blocks the calling thread until the change is on disk.
		edit.commit();
	}

	public static void putString(String preferencesName, String key,
			String value) {
		SharedPreferences sharedPre = getSharedPre(preferencesName);
		SharedPreferences.Editor edit = sharedPre.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static String getString(String preferencesName, String key,
			String defValue) {
		SharedPreferences sharedPre = getSharedPre(preferencesName);
		return sharedPre.getString(key, defValue);
	}

	public static void putInt(String preferencesName, String key, int value) {
		SharedPreferences sharedPre = getSharedPre(preferencesName);
		SharedPreferences.Editor edit = sharedPre.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	/**
	 * If the key holds a String, getInt throws ClassCastException rather than returning defValue.
	 */
	public static int getInt(String preferencesName, String key, int defValue) {
		SharedPreferences sharedPre = getSharedPre(preferencesName);
		return sharedPre.getInt(key, defValue);
	}
}
