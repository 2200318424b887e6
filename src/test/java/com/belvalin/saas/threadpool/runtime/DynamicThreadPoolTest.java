/*
 * Drives a DynamicThreadPool that starts with one thread and may grow to two. Held tasks keep
 * threads busy so the pool adds a second thread, while a third task must wait for a free one. Once
 * all are released, the extra thread retires after its spare period, and two new held tasks then
 * make the pool grow again.
 */
package com.belvalin.saas.threadpool.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalin.saas.threadpool.RecordingTask;
import com.belvalin.saas.threadpool.Task;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DynamicThreadPoolTest {

	@Test
	public void growsWhileBusyUpToMaxSizeRetiresIdleThreadsAndGrowsAgain() throws Exception {
		// One thread, no suspector, not started, so the sizes and periods can be set before
		// startPool.
		DynamicThreadPool pool = new DynamicThreadPool("dynamic", 1, false, false);
		pool.setMaxSize(2);
		pool.setCheckPeriod(50);
		pool.setSparePeriod(100);
		pool.startPool();
		try {
			RecordingTask first = SimpleThreadPoolTest.holding("first");
			RecordingTask second = SimpleThreadPoolTest.holding("second");
			RecordingTask third = SimpleThreadPoolTest.holding("third");
			pool.add(first);
			first.started.await();
			assertEquals(1, pool.activeCount());
			pool.add(second);
			second.started.await();
			// The pool is already at its maximum of two, so the third task waits and no third
			// thread appears.
			pool.add(third);
			assertEquals(2, pool.activeCount());
			first.release.countDown();
			second.release.countDown();
			third.release.countDown();
			assertEquals(Task.RESULT_FINISH, third.getResult());
			long deadline = System.currentTimeMillis() + 5000;
			// Polls for up to five seconds while the idle second thread passes its spare period
			// and retires.
			while (pool.activeCount() > 1 && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			assertEquals(1, pool.activeCount());
			RecordingTask fourth = SimpleThreadPoolTest.holding("fourth");
			RecordingTask fifth = SimpleThreadPoolTest.holding("fifth");
			pool.add(fourth);
			fourth.started.await();
			pool.add(fifth);
			// Fifth can only start if the pool adds a thread again, since fourth holds the only
			// one.
			assertTrue(fifth.started.await(5, TimeUnit.SECONDS));
			fourth.release.countDown();
			fifth.release.countDown();
		} finally {
			pool.stopPool();
		}
	}
}
