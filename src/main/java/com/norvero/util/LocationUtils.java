/*
 * Runs one LocationManager request per instance. startLocate picks a provider, registers for
 * updates on the main looper and arms a 30-second timeout. Each fix cancels the timeout, saves
 * latitude and longitude as strings in SettingConfig and reports them. Updates keep coming until
 * stopLocate. Static helpers read the saved position back and measure distances.
 */
package com.norvero.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.norvero.App;
import com.norvero.oapi.SettingConfig;

/**
 * 用系统LocationManager定位; 每次定位成功都保存位置, readLatLng读取最近一次的位置
 */
public class LocationUtils {

	public enum DistanceUnit {
		M, KM
	}

	public interface LocationListener {
		void onSuccess(String locationLat, String locationLgt);

		void onFailed(String info);
	}

	// 超过30秒没有定位结果算失败
	private static final long TIMEOUT = 30000;

	private LocationManager locationManager;
	private LocationListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	private android.location.LocationListener systemListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Every fix, not just the first, is saved and passed to onSuccess while updates stay
			// registered.
			handler.removeCallbacks(timeoutTask);
			String lat = String.valueOf(location.getLatitude());
			String lng = String.valueOf(location.getLongitude());
			SettingConfig.save(App.getAppContext(), "location_lat", lat);
			SettingConfig.save(App.getAppContext(), "location_lng", lng);
			listener.onSuccess(lat, lng);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			listener.onFailed("定位超时");
		}
	};

	public LocationUtils(Context context, LocationListener listener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.listener = listener;
	}

	/**
	 * 网络定位优先, 其次GPS; 都没开启或没有定位权限时回调onFailed
	 */
	public void startLocate() {
		String provider = null;
		// The network provider wins when both are enabled.
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}
		if (provider == null) {
			listener.onFailed("定位服务未开启");
			return;
		}
		try {
			// Updates at most every 1000 ms, with no minimum distance.
			locationManager.requestLocationUpdates(provider, 1000, 0, systemListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			listener.onFailed("没有定位权限");
			return;
		}
		// The timeout is armed only after the request succeeds, so an earlier failure reports
		// onFailed just once.
		handler.postDelayed(timeoutTask, TIMEOUT);
	}

	public void stopLocate() {
		handler.removeCallbacks(timeoutTask);
		locationManager.removeUpdates(systemListener);
	}

	/**
	 * 最近一次定位的位置, 没有定位过时为(0, 0)
	 */
	public static LatLng readLatLng() {
		// Reads back the strings onLocationChanged saved, with "0" as the default.
		return new LatLng(toDouble(SettingConfig.read(App.getAppContext(), "location_lat", "0")),
				toDouble(SettingConfig.read(App.getAppContext(), "location_lng", "0")));
	}

	/**
	 * 两点间直线距离; 第一个点是服务器返回的经纬度字符串(空串按0)
	 */
	public static float calculateLineDistance(String lat1, String lng1, double lat2, double lng2, DistanceUnit unit) {
		float[] results = new float[1];
		Location.distanceBetween(toDouble(lat1), toDouble(lng1), lat2, lng2, results);
		// distanceBetween yields metres; KM divides by 1000, so 2500 m becomes 2.5.
		return unit == DistanceUnit.KM ? results[0] / 1000 : results[0];
	}

	private static double toDouble(String value) {
		// Null or empty becomes 0; other non-numeric text throws NumberFormatException.
		return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
	}
}
