/*
 * Contract for a pool that queues tasks, stops them by id through reject, interrupt or stop, and
 * reports its threads.
 */
package com.belvalin.saas.threadpool;

public interface ThreadPool
{
	public void startPool();
	public void stopPool();
	public <T extends Task> void  add(T task);
	public Task rejectTask(String taskId);
	public Task interruptTask(String taskId);
	public Task stopTask(String taskId);
	boolean isRunning();
	int activeCount();
	int enumerate(Thread[] list);
}
