/*
 * Passes type and length through from the wrapped body and routes its bytes through a counting
 * sink while writing.
 */
package com.norvero.net;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装RequestBody, 写出时把上传进度(百分比)回调给ProgressListener
 */
public class ProgressRequestBody extends RequestBody {

	private final RequestBody requestBody;
	private final ProgressListener progressListener;

	public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
		this.requestBody = requestBody;
		this.progressListener = progressListener;
	}

	@Override
	public MediaType contentType() {
		return requestBody.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return requestBody.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		final long total = contentLength();
		BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
			long written = 0;
			int lastPercent = -1;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				written += byteCount;
				// 长度未知时不回调; 百分比变化时才回调
				if (total > 0) {
					// Integer percentage of bytes written, computed in long before the cast: 333
					// of 1000 gives 33.
					int percent = (int) (written * 100 / total);
					// Several writes within the same percent produce a single callback.
					if (percent != lastPercent) {
						lastPercent = percent;
						progressListener.progress(percent);
					}
				}
			}
		});
		requestBody.writeTo(progressSink);
		// The buffered wrapper holds the last bytes until flushed. Without this flush, they and
		// the final progress callback would not reach the real sink.
		progressSink.flush();
	}
}
