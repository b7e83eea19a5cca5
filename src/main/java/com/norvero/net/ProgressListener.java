/*
 * Callback taking an int progress value, handed to ProgressRequestBody by uploads.
 */
package com.norvero.net;

/**
 * 进度条监听
 */
public interface ProgressListener {
	public void progress(int progress);
}
