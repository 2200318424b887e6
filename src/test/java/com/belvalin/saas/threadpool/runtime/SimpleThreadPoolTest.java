/*
 * Exercises SimpleThreadPool through RecordingTask: running with and without a suspector, waiting
 * for a late start, errors, rejecting a queued task, interrupting a running one, and refusing
 * stopped ids. Held tasks keep the single worker busy so later tasks stay queued. Each test stores
 * its pool in a field so that @After stops it even when an assertion fails.
 */
package com.belvalin.saas.threadpool.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.belvalin.saas.threadpool.RecordingTask;
import com.belvalin.saas.threadpool.Task;
import com.belvalin.saas.threadpool.TaskException;
import com.belvalin.saas.threadpool.ThreadPoolException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class SimpleThreadPoolTest {

	private SimpleThreadPool pool;

	@After
	public void stopPool() {
		pool.stopPool();
	}

	/**
	 * A task that waits on its release latch after starting, keeping its worker busy until the
	 * test counts release down.
	 */
	static RecordingTask holding(String taskId) {
		RecordingTask task = new RecordingTask(taskId);
		task.hold = true;
		return task;
	}

	@Test
	public void runsTasksWithAndWithoutSuspectorUntilStopped() throws Exception {
		for (boolean suspect : new boolean[] { false, true }) {
			pool = new SimpleThreadPool("run" + suspect, 2, suspect, true);
			RecordingTask task = new RecordingTask("t");
			pool.add(task);
			assertEquals(Task.RESULT_FINISH, task.getResult());
			Thread[] workers = new Thread[2];
			// Two is the pool size, so both workers exist after a task has run.
			assertEquals(2, pool.enumerate(workers));
			pool.stopPool();
			for (Thread worker : workers) {
				worker.join(5000);
				assertFalse(worker.isAlive());
			}
			assertFalse(pool.isRunning());
			// A normal run records before and finish, with no other callbacks.
			assertEquals(Arrays.asList("before", "finish"), task.events);
		}
	}

	@Test(timeout = 5000)
	public void addWaitsUntilPoolStarts() throws Exception {
		pool = new SimpleThreadPool("later", 1, false, false);
		RecordingTask task = new RecordingTask("t");
		Thread adder = new Thread(() -> pool.add(task));
		adder.start();
		// Waits until the adder thread blocks inside add, so the test proves add waits for
		// startPool.
		while (adder.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		pool.startPool();
		assertEquals(Task.RESULT_FINISH, task.getResult());
	}

	@Test
	public void failingTaskEndsInError() {
		pool = new SimpleThreadPool("error", 1, false, true);
		RecordingTask task = new RecordingTask("t");
		task.fail = true;
		pool.add(task);
		assertEquals(Task.RESULT_ERROR, task.getResult());
		assertEquals("failed on purpose", task.getException().getMessage());
		// An error ends the task without the finish callback.
		assertEquals(Collections.singletonList("before"), task.events);
	}

	@Test
	public void rejectsQueuedTask() throws Exception {
		pool = new SimpleThreadPool("reject", 1, false, true);
		RecordingTask running = holding("running");
		RecordingTask queued = new RecordingTask("queued");
		pool.add(running);
		running.started.await();
		// The only worker is held, so this task stays queued and can still be rejected.
		pool.add(queued);
		assertSame(queued, pool.rejectTask("queued"));
		assertEquals(Task.RESULT_REJECT, queued.getStatus());
		running.release.countDown();
		assertEquals(Task.RESULT_FINISH, running.getResult());
		// A rejected task never ran, so only the reject callback fired.
		assertEquals(Collections.singletonList("reject"), queued.events);
	}

	@Test
	public void interruptsRunningTaskAtItsNextCheck() throws Exception {
		// The suspector flag is on, which interruptTask needs.
		pool = new SimpleThreadPool("interrupt", 1, true, true);
		RecordingTask task = holding("t");
		pool.add(task);
		task.started.await();
		assertSame(task, pool.interruptTask("t"));
		// The interrupt takes effect once the task is released and reaches the pool's next check,
		// so the result is INTERRUPTED rather than FINISH.
		task.release.countDown();
		assertEquals(Task.RESULT_INTERRUPTED, task.getResult());
		assertEquals(Arrays.asList("before", "interrupt"), task.events);
		// The key resolves to localized text with the task id filled in.
		assertEquals("task t is interrupted", new TaskException("saas.task.interrupt", "t").getMessage());
	}

	@Test
	public void interruptNeedsSuspector() throws Exception {
		// Without a suspector, interruptTask throws ThreadPoolException.
		pool = new SimpleThreadPool("nosuspect", 1, false, true);
		RecordingTask task = holding("t");
		pool.add(task);
		task.started.await();
		try {
			pool.interruptTask("t");
			fail();
		} catch (ThreadPoolException e) {
			// Releases the held task so the worker can end before @After stops the pool.
			task.release.countDown();
		}
	}

	@Test
	public void stoppedIdIsRefusedUntilFiveLaterIdsPushItOut() {
		pool = new SimpleThreadPool("stop", 1, true, true);
		// None of these ids is in the pool, so each stop returns null, but every id is remembered.
		for (int i = 0; i < 6; i++) {
			assertNull(pool.stopTask("t" + i));
		}
		RecordingTask pushedOut = new RecordingTask("t0");
		RecordingTask refused = new RecordingTask("t1");
		RecordingTask last = new RecordingTask("last");
		pool.add(pushedOut);
		pool.add(refused);
		pool.add(last);
		assertEquals(Task.RESULT_FINISH, pushedOut.getResult());
		assertEquals(Task.RESULT_FINISH, last.getResult());
		// t1 is still among the remembered ids, so it is refused and never runs, while t0 was
		// pushed out by the five ids after it.
		assertEquals(Task.RESULT_UNDO, refused.getStatus());
		assertEquals(Collections.emptyList(), refused.events);
	}
}
