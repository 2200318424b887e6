/*
 * Contract for getting, assigning and clearing a context object for tasks.
 */
package com.belvalin.saas.threadpool;

public interface ContextSupport {
	Object getContext();
	void assignContext();
	void clearContext();
}
