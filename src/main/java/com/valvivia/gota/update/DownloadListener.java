/*
 * Turns the events of a firmware download session into ICallBack calls. Any state other than done
 * reports the session's progress. On done, the listener ends the updater's current session and
 * reports success for status 200 or 206, with the kept firmware info as the result, or error 4 for
 * any other status.
 */
package com.valvivia.gota.update;

import com.sdk.event.SessionEvent;
import com.sdk.event.SessionListener;
import com.sdk.http.HttpSession;
import com.sdk.http.HttpSession.HttpSessionEvent;
import com.sdk.util.Logger;
import com.valvivia.gota.ICallBack;

final class DownloadListener implements SessionListener {

	private final FirmwareUpdater updater;
	private final ICallBack callBack;

	DownloadListener(FirmwareUpdater updater, ICallBack callBack) {
		this.updater = updater;
		this.callBack = callBack;
	}

	@Override
	public final void onEvent(Object body, SessionEvent event) {
		HttpSessionEvent e = (HttpSessionEvent) event;
		HttpSession session = e.getSession();
		if (e.getState() != HttpSession.STATE_DONE) {
			callBack.onDownloading(session.getProgress());
			return;
		}
		// A null currentSession means the session was dropped before it finished (the log calls it
		// a user cancel), and then no callback fires at all.
		if (updater.currentSession == null) {
			Logger.debug("user cancel the download, do nothing");
			return;
		}
		// Clearing the field marks the download as over, which lets the updater start another
		// session.
		updater.currentSession = null;
		if (session.getStatusCode() == 200 || session.getStatusCode() == 206) {
			callBack.onSuccess(updater.deviceData.getUpdateResult(null));
		} else {
			Logger.warn("Status code : " + session.getStatusCode());
			callBack.onError(4);
		}
	}

}
