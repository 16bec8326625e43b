/*
 * Stand-in for the update SDK's ThreadExecutor, which no registry serves: runs the tasks one
 * after another on a background thread.
 */
package com.sdk.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadExecutor implements TaskExecutor {

	private ExecutorService service;

	@Override
	public void init() {
		service = Executors.newSingleThreadExecutor();
	}

	@Override
	public void execute(Runnable task) {
		service.execute(task);
	}

}
