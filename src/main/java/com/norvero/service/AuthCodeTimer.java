/*
 * Runs a 60-second countdown for a verification code sent to a phone. startTimer stores the phone,
 * clears the stored count in the "AuthCodeTimer" preferences file and starts a java.util.Timer.
 * That timer broadcasts to this receiver once a second, starting at once. Each onReceive reads the
 * stored count, decrements it and passes it with the phone to the one static listener, then stores
 * it back. At zero it clears the count and cancels the timer. The preferences file and the static
 * timer and listener are the only state shared between the calls.
 */
package com.norvero.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norvero.Log.CTLog;
import com.norvero.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AuthCodeTimer extends BroadcastReceiver {
	
	public interface AuthCodeTimerListener{
		public void onChange(int leaveTimeSeconds,String bindPhone);
	}
	
	/**
	 * Only one listener is held, and each set replaces the last. With null, ticks still count down
	 * but report to no one.
	 */
	private static AuthCodeTimerListener authCodeTimerListener;
	
	public static void setAuthCodeTimerListener(AuthCodeTimerListener l){
		authCodeTimerListener = l;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		CTLog.d("AuthCodeTimer", "onReceive start run");
		SharedPreferences sharePrefs = context.getSharedPreferences("AuthCodeTimer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePrefs.edit();
		String numStr = sharePrefs.getString("num", "");
		// An empty stored count means a fresh countdown, so the first tick reports 59. Later ticks
		// report 58, 57 and so on down to 0, which makes sixty callbacks in all.
		int num = 60;
		if(!StringUtils.isEmpty(numStr)){
			num = Integer.parseInt(numStr);
		}
		num--;
		
		String phone = sharePrefs.getString("phone", "");
		
		if(authCodeTimerListener != null){
			authCodeTimerListener.onChange(num,phone);
		}
		
		// Clearing the count to empty at zero means a later broadcast would start again from 60
		// rather than going negative.
		if(num == 0){
			numStr = "";
			endTimer(context);
		}else{
			numStr = num + "";
		}
		editor.putString("num", numStr);
		editor.commit();
	
	}
	
	private static Timer timer;
	
	public static void endTimer(Context context) {
		if (timer != null) {
			try {
		
				timer.cancel();
			} catch (Exception e) {

			}
		}

	}
	
	public static void startTimer(final Context context,String bindPhone) {
		SharedPreferences sharePrefs = context.getSharedPreferences("AuthCodeTimer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePrefs.edit();
		
		editor.putString("phone",bindPhone);
		editor.putString("num", "");
		editor.commit();
		
		// An earlier countdown is cancelled so two timers never broadcast into the same count. The
		// count itself was already reset just above.
		if (timer != null) {
			try {
		
				timer.cancel();
			} catch (Exception e) {

			}
		}
		timer = new Timer();
		// A delay of 0 and a period of 1000 ms mean the first tick arrives almost at once. run
		// executes on the Timer's own thread and only sends the broadcast, so onReceive does the
		// work on the main thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				Intent intent = new Intent(context, AuthCodeTimer.class);
				context.sendBroadcast(intent);
			}
		}, 0, 1000);
	}
	
	
}
