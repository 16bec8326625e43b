/*
 * Stand-in for the update SDK's TaskExecutor, which no registry serves.
 */
package com.sdk.core;

public interface TaskExecutor {

	void init();

	void execute(Runnable task);

}
