package com.belvalin.saas.threadpool.support;

import com.belvalin.saas.threadpool.ContextSupport;
import com.belvalin.saas.threadpool.Task;
import com.belvalin.saas.threadpool.TaskException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractTask implements Task {
	private volatile int status;
	private RuntimeException exception;
	protected ContextSupport contextSupport;

	protected final Log logger = LogFactory.getLog(getClass());

	public int getStatus() {
		return this.status;
	}

	/**
	 * Sets the status and wakes up waiting threads once the task has finished
	 * (RESULT_FINISH or above).
	 */
	public synchronized void setStatus(int status) {
		this.status = status;
		// Only statuses from RESULT_FINISH up count as finished, so only they release threads
		// blocked in getResult.
		if (this.status >= RESULT_FINISH) {
			notifyAll();
		}
	}

	/**
	 * Blocks until the task has finished and returns its final status.
	 */
	public int getResult() {
		synchronized (this) {
			// An interrupted wait is logged, and the status as it stands, possibly still below
			// RESULT_FINISH, is returned.
			while (this.status < RESULT_FINISH) {
				try {
					wait();
				} catch (InterruptedException e) {
					this.logger.warn("cannot wait");
					break;
				}
			}
			return this.status;
		}
	}

	/**
	 * Aborts the task when it has been marked as interrupted (RESULT_INTERRUPT).
	 */
	protected void markInterruptable() {
		if (this.status == RESULT_INTERRUPT)
			throw new TaskException("saas.task.interrupt", getTaskId());
	}

	public void perform() throws TaskException {
		this.logger.info("start to perform task: " + getTaskId());
		doTask();
		// Checked after doTask, so an interrupt mark set while the task ran throws TaskException
		// and skips clearContext and the finish log.
		markInterruptable();
		this.contextSupport.clearContext();
		this.logger.info("finish performing task: " + getTaskId());
	}

	protected void doTask() {
	}

	/**
	 * Binds the task's context to the current thread; no id is provided here.
	 */
	public String getTaskId() {
		// The start log calls this, so perform binds the context before doTask runs;
		// contextSupport must be set first.
		this.contextSupport.assignContext();
		return null;
	}

	public void setException(RuntimeException exception) {
		this.exception = exception;
	}

	public RuntimeException getException() {
		return this.exception;
	}

	public void setContextSupport(ContextSupport contextSupport) {
		this.contextSupport = contextSupport;
	}
}
