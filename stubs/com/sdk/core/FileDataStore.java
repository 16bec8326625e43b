/*
 * Stand-in for the update SDK's FileDataStore, which no registry serves: the stand-in keeps no
 * files of its own, so there is nothing to open.
 */
package com.sdk.core;

public class FileDataStore implements DataStore {

	@Override
	public void init() {
	}

}
