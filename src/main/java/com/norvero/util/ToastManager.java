/*
 * Shows short toasts. The Activity overloads show one only when that activity is in the
 * foreground, or when the whole app is if no activity is given. The Context overloads show one
 * whenever the context is non-null.
 */
package com.norvero.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.norvero.App;
import com.norvero.activity.BaseActivity;

public class ToastManager {

	public static void showToast(Activity context,String str){
		// With a null activity, the toast uses App.appContext, and only while the app is in the
		// foreground.
		if((context != null && App.isActivityOnForeground(context)) || context == null && App.isAppOnForeground()) {
			Toast toast = Toast.makeText(context != null ? context : App.appContext, str,
					Toast.LENGTH_SHORT);
			toast.show();			
		}
	}

	/**
	 * The string is resolved through App.appContext, so a null activity is allowed here.
	 */
	public static void showToast(Activity context,int strResId){
		showToast(context,App.appContext.getString(strResId));
	}
	
	public static void showToast(Context context,int strResId) {
		if(context != null) {
			showToast(context, context.getString(strResId));
		}
	}
	
	
	public static void showToast(Context context,String str){
		if(context != null){
			Toast toast = Toast.makeText(context, str,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * show never checks the foreground state. A null context falls back to App.getAppContext().
	 */
	public static void show(Context c,String str){
		Toast toast = Toast.makeText(c == null ? App.getAppContext() : c, str,
				Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static void showOnlyThisPage(final BaseActivity context,String str){
		// context must be non-null because isVisible is called on it directly.
		if(!context.isVisible()){
			return;
		}
		show(context.getBaseContext(),str);
	}
}
