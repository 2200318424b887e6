/*
 * Callbacks a task may implement, run when interrupted or rejected from the queue.
 */
package com.belvalin.saas.threadpool.event;

public interface StopEvent
{
	public void onInterrupt();
	public void onReject();
}
