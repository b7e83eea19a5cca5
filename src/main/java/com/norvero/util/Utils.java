package com.norvero.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;

import com.belvinia.youkong.Notice;
import com.belvinia.youkong.User;
import com.norvero.App;
import com.norvero.Log.CTLog;
import com.norvero.activity.StartupActivity;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.OUserApi;
import com.norvero.oapi.SettingConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class Utils {

	/**
	 * Inserts "=WxH)_" before the last '.' when both sizes are positive, and always appends the
	 * quality. For example "a/b.jpg", 200, 100, 90 gives "a/b=200x100)_.jpg?quality=90". A null or
	 * empty url is returned unchanged. A sized url with no '.' makes insert throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String getFitScreenImageUrl(String url,int width,int height,int quality){
		if(url != null && url.length() > 0){
			StringBuffer returnBuffer = new StringBuffer(url);
			if(width > 0 && height > 0){
				returnBuffer.insert(returnBuffer.lastIndexOf("."), "=" + width + "x"
						+ height + ")_");
			}
			returnBuffer.append("?quality=" + quality);
			url = returnBuffer.toString();
		}		
		
		return url;
		
	}
	
	public static String getFitScreenImageUrl(String url,int size,int quality){
		return getFitScreenImageUrl(url,size,size,quality);
		
	}
	
	public static String getFitScreenImageUrl(String url,int size){
		// Square size with quality 90.
		return getFitScreenImageUrl(url,size,90);
		
	}
	
	/**
	 * Retrieves the status bar height
	 * @param res     The resources from which to read the dimension
	 * @return        The status bar height, in pixels
	 */
	public static int getStatusBarHeight_v2(Resources res) {
	    return getInternalDimensionSize(res, "status_bar_height");
	}
	
	/**
	 * Get dimension of a resource identifier
	 * @param key     The identifier name for which to retrieve the value
	 * @return        dimension of the resource identifier; 0 if not found
	 */
	public static int getInternalDimensionSize(Resources res, String key) {
	    int result = 0;
	    // Looks up the platform's own dimension by name. The result is 0 when the name is not
	    // present.
	    int resourceId = res.getIdentifier(key, "dimen", "android");
	    if (resourceId > 0) {
	        result =  res.getDimensionPixelSize(resourceId);
	    }
	    return result;
	}
	
	//get device id
	public static String getDeviceId(Context context){
		String serial = null;
		
		// Build.SERIAL is used whenever it is non-empty and not Build.UNKNOWN (what every device
		// from Android 8 on reports without the privileged phone permission). Otherwise a UUID is
		// made once and stored in "youkong-device-id", so it stays the same until app data is
		// cleared.
		serial = Build.SERIAL;
		if(StringUtils.isEmpty(serial) || Build.UNKNOWN.equals(serial)){
			SharedPreferences prefs = context.getSharedPreferences("youkong-device-id", Context.MODE_PRIVATE);
			serial = prefs.getString("serial", null);
			if(StringUtils.isEmpty(serial)){
				serial = UUID.randomUUID().toString();
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("serial", serial);
				edit.commit();
			}
		}
		
		return serial;
	}
	
	public static Typeface typeface;
	public static Typeface getCustomFont(Context context){
		return getCustomFont(context, false);
	}
	
	public static Typeface getCustomFont(Context context,boolean update){
		// Cached in a static field, and update forces a reload. If loading fails, the previous
		// value, possibly null, is kept.
		if(typeface == null || update){
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), "fonts/custom.ttf");
			} catch (Exception e) {
			}
		}
		return typeface;
	}
	
	public static boolean isSDCardEnable(){
		boolean canUse = false;
		String SDState = Environment.getExternalStorageState();
		if (SDState != null && SDState.equals(Environment.MEDIA_MOUNTED)) {
			canUse = true;
		} 
		
		return canUse;
	}
	
	 /**
	 * 
	 * @param context
	 * @param dip density independent pixel
	 * @return
	 */
	public static int d2p(Context context, float dip){
		float density = context.getResources().getDisplayMetrics().density;
		    // The cast truncates: density 1.5 times 3 dip is 4.5, which gives 4.
		    return (int)(density * dip);    
	}
	
	public static int d2p(float dip){
		float density = App.getAppContext().getResources().getDisplayMetrics().density;
		    return (int)(density * dip);    
	}
	
	public static int getApiLevel(){
		return android.os.Build.VERSION.SDK_INT;
	}
	
	 public static int getScreenWidth(Context context)
	    {
	        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        // Width and height follow the current orientation and swap on rotation.
	        // getScreenSmallSize gives the side that does not change.
	        return wm.getDefaultDisplay().getWidth();
	    }
	    
	    /**
	     * 获取到的是屏幕小的尺寸		 
	     * @param context
	     * @return
	     */
	    public static int getScreenSmallSize(Context context)
	    {
	    	int sW = getScreenWidth(context);
	    	int sH = getScreenHeight(context);
	    	
	    	return sW >= sH ? sH : sW;
	    		
	    }

	    public static int getScreenHeight(Context context) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			return wm.getDefaultDisplay().getHeight();
		}

	    public static String getLocalAppVersion(Context context){
	    	PackageManager pm = context.getPackageManager(); 
	    	String version = null;
	    	try {
	    		// Looks up the fixed package "com.norvero", not the context's package. Returns
	    		// null if that fails.
	    		version =  pm.getPackageInfo("com.norvero", 0).versionName;
	    	} catch (Exception e) {
	    		CTLog.e("Utils", e);
	    	}
	    	
	    	return version;
	    }

	    @SuppressLint("SimpleDateFormat")
		public static String getDate(Date date) {
	    	// date must be non-null.
	    	CTLog.debug("date : " + date.toString());
	    	Calendar c = Calendar.getInstance();
			c.setTime(date);
			SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
			String day = SDF.format(date);
			CTLog.debug("day : " + day);
			return day;
		}
	    
	    /**
	     * regex is a regular expression, and split drops trailing empty strings. So "a,b," with ","
	     * counts 2, and "a.b" with "." counts 0. With no match, a non-empty str counts 1.
	     */
	    public static int countStr(String str, String regex){
	    	int counter = 0;
	    	if(str != null && regex != null){
	    		if (str.contains(regex)) {
					String[] strarray = str.split(regex);
					counter = strarray.length;
				}else{
					if(str.length() > 0){
						counter = 1;
					}
				}
	    	}
	    	return counter;
	    }
	    
	    /**
	     * Clears the token, user id, filters and cached User and Notice before going to
	     * StartupActivity.
	     */
	    public static void logout2FirstPage(Context context){
			OUserApi.removeToken();
			OUserApi.removeUserId();
			SettingConfig.removeFilterSex(context);
			SettingConfig.removeFilterDistance(context);
			
			BasicApi.clearCache(User.class);
			BasicApi.clearCache(Notice.class);
						
			Intent intent = new Intent(App.getAppContext(),StartupActivity.class);
			// NEW_TASK is required when starting from the application context. With CLEAR_TASK it
			// drops the old back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			App.getAppContext().startActivity(intent);
		}
}
