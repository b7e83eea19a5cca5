/*
 * Adds start(), which runs the task on executeOnExecutor with a new cached thread pool.
 */
package com.norvero.util;

import java.util.concurrent.Executors;

/**
 * 比AsyncTask增加了start，让子类AsyncTask不用单独写execute方法； 
 */
public abstract class AsyncTask<Params, Progress, Result> extends
		android.os.AsyncTask<Params, Progress, Result> {
	
	/**
	 * 开启异步线程；
	 * @param params 参数可以省略
	 * @return 
	 */
	public final android.os.AsyncTask<Params, Progress, Result> start(Params... params) {
		// A new pool is made on each call, so tasks never queue behind one another.
		return executeOnExecutor(Executors.newCachedThreadPool(), params);
	}

}
