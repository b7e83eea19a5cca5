/*
 * Singleton default uncaught-exception handler that logs each crash and then forwards it to the
 * handler that was installed before the first init.
 */
package com.norvero.util;

import com.norvero.Log.CTLog;

/**
 * 未捕获异常处理: 记录日志后交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init() {
		if (defaultHandler == null) { // 只记第一次的原处理器，重复 init 不会互相转交成环
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		CTLog.e("CrashHandler", ex);
		// With no earlier handler, the exception is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
