/*
 * Callbacks a task may implement, run before perform and after normal completion.
 */
package com.belvalin.saas.threadpool.event;

public interface PerformEvent
{
	void onBeforePerform();
	void onFinish();
}
