/*
 * Stand-in for the update SDK's SessionListener, which no registry serves.
 */
package com.sdk.event;

public interface SessionListener {

	void onEvent(Object body, SessionEvent event);

}
