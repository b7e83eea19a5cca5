/*
 * Gives the voice verification code its own 60-second countdown, kept apart from AuthCodeTimer. It
 * uses the "VoiceAuthCodeTimer" preferences file and its own static timer and listener, so both
 * countdowns can run at the same time. startTimer saves the phone, empties the count and schedules
 * a broadcast to this receiver every second. Each onReceive takes the stored count (empty counts
 * as 60), decrements it, reports it to the listener, and saves it again. When the count hits zero
 * it empties the count and cancels the timer instead.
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

public class VoiceAuthCodeTimer extends BroadcastReceiver {
	
	public interface VoiceAuthCodeTimerListener{
		public void onChange(int leaveTimeSeconds,String bindPhone);
	}
	
	/**
	 * A single static slot holds the listener. Setting another one replaces it, and null silences
	 * the callbacks.
	 */
	private static VoiceAuthCodeTimerListener authCodeTimerListener;
	
	public static void setAuthCodeTimerListener(VoiceAuthCodeTimerListener l){
		authCodeTimerListener = l;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		CTLog.d("VoiceAuthCodeTimer", "onReceive start run");
		SharedPreferences sharePrefs = context.getSharedPreferences("VoiceAuthCodeTimer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePrefs.edit();
		String numStr = sharePrefs.getString("num", "");
		// Starting from 60 and decrementing before reporting gives ticks of 59 down to 0.
		int num = 60;
		if(!StringUtils.isEmpty(numStr)){
			num = Integer.parseInt(numStr);
		}
		num--;
		
		String phone = sharePrefs.getString("phone", "");
		
		if(authCodeTimerListener != null){
			authCodeTimerListener.onChange(num,phone);
		}
		
		// Emptying the stored value at zero puts the file back in its fresh state for the next
		// startTimer or broadcast.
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
		SharedPreferences sharePrefs = context.getSharedPreferences("VoiceAuthCodeTimer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePrefs.edit();
		
		editor.putString("phone",bindPhone);
		editor.putString("num", "");
		editor.commit();
		
		// Cancelling the previous Timer keeps ticks from two schedules from halving the countdown.
		if (timer != null) {
			try {
		
				timer.cancel();
			} catch (Exception e) {

			}
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				Intent intent = new Intent(context, VoiceAuthCodeTimer.class);
				context.sendBroadcast(intent);
			}
		}, 0, 1000);
	}
	
	
}
