/*
 * Test task used by the thread pool tests. Each pool callback appends a word to events, in call
 * order. The started latch opens when doTask begins and the release latch holds it while hold is
 * set, which lets a test keep a worker busy or leave a task queued for as long as it needs.
 */
package com.belvalin.saas.threadpool;

import com.belvalin.saas.threadpool.event.PerformEvent;
import com.belvalin.saas.threadpool.event.StopEvent;
import com.belvalin.saas.threadpool.support.AbstractParameterizableTask;
import com.belvalin.saas.threadpool.support.XWorkContextSupport;
import com.opensymphony.xwork2.ActionContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Test task: records its callbacks, waits for release when hold is set, throws when fail is set,
 * and returns its "input" parameter with the ActionContext that it sees.
 */
public class RecordingTask extends AbstractParameterizableTask implements PerformEvent, StopEvent {
	/**
	 * Copy-on-write, since worker threads append while the test thread reads.
	 */
	public final List<String> events = new CopyOnWriteArrayList<String>();
	public final CountDownLatch started = new CountDownLatch(1);
	public final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Set these before the task is added to a pool; the worker reads them in doTask.
	 */
	public boolean hold;
	public boolean fail;
	private final String taskId;

	public RecordingTask() {
		this("task");
	}

	public RecordingTask(String taskId) {
		this.taskId = taskId;
		// Created with a null ActionContext so tasks built directly still have context support;
		// TaskFactory replaces it with a captured one.
		setContextSupport(XWorkContextSupport.create(null));
		// Empty parameters, so doTask finds no "input" and returns null in its place.
		setParameters(Collections.<String, Object>emptyMap());
	}

	@Override
	public String getTaskId() {
		super.getTaskId();
		return taskId;
	}

	@Override
	protected Object doTask(Map<String, Object> params) {
		started.countDown();
		try {
			if (hold) {
				release.await();
			}
		} catch (InterruptedException e) {
			// An interrupted wait ends the task with an error rather than letting it run on.
			throw new IllegalStateException(e);
		}
		if (fail) {
			throw new IllegalStateException("failed on purpose");
		}
		return Arrays.asList(params.get("input"), ActionContext.getContext());
	}

	public void onBeforePerform() {
		events.add("before");
	}

	public void onFinish() {
		events.add("finish");
	}

	public void onInterrupt() {
		events.add("interrupt");
	}

	public void onReject() {
		events.add("reject");
	}
}
