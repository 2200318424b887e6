package com.belvalin.saas.threadpool.support;

import com.belvalin.saas.threadpool.ParameterizableTask;

import java.util.Map;

public abstract class AbstractParameterizableTask extends AbstractTask implements ParameterizableTask {
	private Map<String, Object> params;
	private Object output;

	/**
	 * Blocks until the task has finished and returns its output.
	 */
	public Object getOutput() {
		// getResult waits for RESULT_FINISH or above; a lower status, as after an interrupted
		// wait, yields null.
		if (getResult() >= RESULT_FINISH) {
			return output;
		}
		return null;
	}

	public void setParameters(Map<String, Object> params) {
		this.params = params;
	}

	@Override
	protected void doTask() {
		output = doTask(this.params);
	}

	protected abstract Object doTask(Map<String, Object> params);
}
