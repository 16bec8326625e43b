/*
 * Stand-in for the update SDK's HttpSession, which no registry serves: one request over java.net,
 * its answer kept in memory or written to a file, its events handed on to the main thread.
 */
package com.sdk.http;

import com.sdk.core.TaskExecutor;
import com.sdk.event.SessionEvent;
import com.sdk.event.SessionEvents;
import com.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpSession implements Runnable {

	public static final int STATE_STARTED = 1;
	public static final int STATE_RECEIVING = 3;
	public static final int STATE_DONE = 6;

	private static final int TIMEOUT = 10 * 1000;

	public static class HttpSessionEvent extends SessionEvent {

		private final HttpSession session;
		private final int state;

		HttpSessionEvent(HttpSession session, int state) {
			this.session = session;
			this.state = state;
		}

		public int getState() {
			return state;
		}

		public HttpSession getSession() {
			return session;
		}
	}

	private final TaskExecutor executor;
	private final String url;
	private final Header[] headers;
	private final HttpEntity entity;
	private final File file;
	private final SessionEvents events = new SessionEvents();

	private volatile boolean cancelled = false;
	private volatile int statusCode = 0;
	private volatile int progress = 0;
	private byte[] body;

	public HttpSession(TaskExecutor executor, String url, Header[] headers, HttpEntity entity, File file) {
		this.executor = executor;
		this.url = url;
		this.headers = headers;
		this.entity = entity;
		this.file = file;
	}

	public SessionEvents getEvents() {
		return events;
	}

	public void start() {
		executor.execute(this);
	}

	/** The caller is on a background thread already: the session runs there before this returns. */
	public void setBackground(boolean background) {
		if (background) {
			run();
		}
	}

	/** Ends the session: its listeners hear nothing more. */
	public void cancel() {
		cancelled = true;
		events.removeListeners();
	}

	public int getStatusCode() {
		return statusCode;
	}

	public byte[] getBody() {
		return body;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	public void run() {
		events.post(null, new HttpSessionEvent(this, STATE_STARTED));
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			for (Header header : headers) {
				conn.setRequestProperty(header.getName(), header.getValue());
			}
			if (entity != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 400) {
				receive(conn);
			}
			statusCode = code;
		} catch (IOException e) {
			Logger.error(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		events.post(body, new HttpSessionEvent(this, STATE_DONE));
	}

	private void receive(HttpURLConnection conn) throws IOException {
		long total = conn.getContentLengthLong();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream memory = new ByteArrayOutputStream();
		OutputStream out = file == null ? memory : new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long current = 0;
			int len;
			while (!cancelled && (len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
				current += len;
				if (total > 0) {
					progress = (int) (current * 100 / total);
				}
				events.post(null, new HttpSessionEvent(this, STATE_RECEIVING));
			}
		} finally {
			out.close();
			in.close();
		}
		if (file == null) {
			body = memory.toByteArray();
		}
	}

}
