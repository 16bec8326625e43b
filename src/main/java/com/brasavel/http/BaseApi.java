/*
 * Holds one shared xUtils HttpUtils client and adapts its string callbacks to the app's Callback
 * interface. Each event carries the API code and an optional tag. Successful bodies are parsed
 * with JsonUtil into the type that ApiInt registers for the code, or passed on as the raw string
 * when no type is registered.
 */
package com.brasavel.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.brasavel.util.JsonUtil;

import java.lang.reflect.Type;

public class BaseApi {

	public interface Callback {

		public void onSuccess(Object result, int apiInt, Object tag);

		public void onFailure(int errorNo, int apiInt, Object tag);

		public void onLoading(long total, long current, int apiInt, Object tag);

		public void onStart(int apiInt, Object tag);
	}

	private static HttpUtils httpUtils;
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Creates the client lazily on first call, with a 10 000 ms timeout and a cache expiry of 0,
	 * then reuses it for every request.
	 */
	protected static HttpUtils getHttp() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
			httpUtils.configTimeout(TIMEOUT);
			httpUtils.configCurrentHttpCacheExpiry(0);
		}
		return httpUtils;
	}

	/**
	 * String请求回调
	 */
	protected static class StringCallback extends RequestCallBack<String> {

		private Callback callback;
		private int apiInt;
		private Object tag;

		/**
		 * With this constructor the tag stays null in every callback.
		 */
		public StringCallback(Callback callback, int apiInt) {
			this.callback = callback;
			this.apiInt = apiInt;
		}

		public StringCallback(Callback callback, int apiInt, Object tag) {
			this(callback, apiInt);
			this.tag = tag;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("Failed:" + error.getExceptionCode() + "Msg:" + msg);
			// The library's exception code is passed on as errorNo.
			callback.onFailure(error.getExceptionCode(), apiInt, tag);
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			LogUtils.i("onSuccess:" + info.result);
			Type type = ApiInt.getApiType(apiInt);
			LogUtils.i("onSuccess Type:" + type);
			// For example, LOGIN is registered as ReturnBean<User>, so the caller receives that
			// object; an unregistered code yields the body string.
			if (type != null) {
				callback.onSuccess(JsonUtil.toBean(info.result, type), apiInt,tag);
			} else
				callback.onSuccess(info.result, apiInt, tag);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			callback.onLoading(total, current, apiInt, tag);
		}

		@Override
		public void onStart() {
			callback.onStart(apiInt, tag);
		}
	}

}
