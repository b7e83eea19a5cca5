// 替代品：百度移动统计（mtj-sdk）的 StatService；统计不上报，三个被调用的方法都不做事
package com.baidu.mobstat;

import android.content.Context;

/**
 * Every method here ignores its arguments and records nothing, unlike Baidu's library, which
 * tracks pages and events.
 */
public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
