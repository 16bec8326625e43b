/*
 * Stand-in for xUtils 2's HttpUtils, which no registry serves: sends a form-encoded request over
 * java.net on a background thread and calls the RequestCallBack on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int timeout = 15 * 1000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/** Nothing is cached, so every expiry holds. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	/**
	 * Returns nothing, where xUtils 2's send gives back an HttpHandler that can cancel the
	 * request. Each call here starts its own thread instead of using xUtils's shared thread pool,
	 * and a failed request is not retried.
	 */
	public <T> void send(final HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		callBack.onStart();
		new Thread() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					final T result = (T) request(method, url, params, callBack);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>(result));
						}
					});
				} catch (final HttpException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private String request(HttpMethod method, String url, RequestParams params,
			final RequestCallBack<?> callBack) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.getFormBody().getBytes("UTF-8"));
			out.close();

			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new HttpException(status, conn.getResponseMessage());
			}
			final long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				body.write(buffer, 0, len);
				final long current = body.size();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(total, current, false);
					}
				});
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new HttpException(0, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
