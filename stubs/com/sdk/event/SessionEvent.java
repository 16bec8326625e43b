/*
 * Stand-in for the update SDK's SessionEvent, which no registry serves: what a session reports.
 */
package com.sdk.event;

public class SessionEvent {

}
