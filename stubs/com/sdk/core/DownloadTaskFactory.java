/*
 * Stand-in for the update SDK's DownloadTaskFactory, which no registry serves: makes the sessions,
 * which open their own connections and run on the executor.
 */
package com.sdk.core;

import android.content.Context;

import com.sdk.http.HttpSession;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class DownloadTaskFactory implements HttpClient {

	private final TaskExecutor executor;

	public DownloadTaskFactory(Context context, DataStore dataStore, TaskExecutor executor) {
		this.executor = executor;
	}

	@Override
	public void init() {
	}

	@Override
	public HttpSession post(String url, Header[] headers, HttpEntity entity) {
		return new HttpSession(executor, url, headers, entity, null);
	}

	@Override
	public HttpSession download(String url, File file) {
		return new HttpSession(executor, url, new Header[0], null, file);
	}

}
