/*
 * Stand-in for the update SDK's DataStore, which no registry serves.
 */
package com.sdk.core;

public interface DataStore {

	void init();

}
