package com.belvalin.saas.threadpool;

import static org.junit.Assert.assertEquals;

import com.belvalin.saas.threadpool.runtime.SimpleThreadPool;
import com.belvalin.saas.threadpool.support.XWorkContextSupport;
import com.opensymphony.xwork2.ActionContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Creates one RecordingTask by bean name and one by class through the Spring-held TaskFactory,
 * each with its own input and the same captured ActionContext. Both then run on a one-thread pool,
 * and each output pairs its input with that context, showing that the context reaches the worker
 * thread.
 */
public class TaskFactoryTest {

	@Test
	public void createsTasksByBeanNameAndByClassThatRunInTheCapturedContext() {
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBean("taskFactory", TaskFactory.class, TaskFactory::getInstance);
		// Prototype scope, so each lookup by name yields a fresh task rather than one shared
		// instance.
		context.registerBean("recordingTask", RecordingTask.class,
				definition -> definition.setScope(BeanDefinition.SCOPE_PROTOTYPE));
		context.refresh();
		TaskFactory factory = context.getBean(TaskFactory.class);
		ActionContext actionContext = new ActionContext(new HashMap<String, Object>());
		RecordingTask byName = factory.createTask("recordingTask", RecordingTask.class,
				Collections.<String, Object>singletonMap("input", "a"), XWorkContextSupport.create(actionContext));
		// A null name makes the factory build the task from its class instead of looking up a
		// bean.
		RecordingTask byClass = factory.createTask(null, RecordingTask.class,
				Collections.<String, Object>singletonMap("input", "b"), XWorkContextSupport.create(actionContext));
		// One thread, started at once, so the two tasks run one after the other.
		SimpleThreadPool pool = new SimpleThreadPool("factory", 1, false, true);
		try {
			pool.add(byName);
			pool.add(byClass);
			assertEquals(Arrays.asList("a", actionContext), byName.getOutput());
			assertEquals(Arrays.asList("b", actionContext), byClass.getOutput());
		} finally {
			pool.stopPool();
			context.close();
		}
	}
}
