/*
 * Stand-in for the update SDK's event source, which no registry serves: hands each event of a
 * session to its listeners on the main thread.
 */
package com.sdk.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionEvents {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<SessionListener> listeners = new CopyOnWriteArrayList<SessionListener>();

	public void addListener(SessionListener listener) {
		listeners.add(listener);
	}

	public void removeListeners() {
		listeners.clear();
	}

	public void post(final Object body, final SessionEvent event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (SessionListener listener : listeners) {
					listener.onEvent(body, event);
				}
			}
		});
	}

}
