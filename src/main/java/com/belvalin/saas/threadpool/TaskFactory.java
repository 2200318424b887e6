/*
 * Builds tasks either as Spring beans looked up by name or by reflective no-argument construction,
 * then attaches the given context support. The parameterized variant also hands over a parameter
 * map. The application context arrives through setApplicationContext, so bean lookup works only on
 * an instance into which Spring has injected it.
 */
package com.belvalin.saas.threadpool;

import com.belvalin.saas.threadpool.support.AbstractParameterizableTask;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public final class TaskFactory implements ApplicationContextAware{

	private ApplicationContext applicationContext;
	
	private static TaskFactory instance;
	
	private TaskFactory(){}
	
	public static TaskFactory getInstance() {
		if(instance==null){
			instance=new TaskFactory();
		}
		return instance;
	}

	public <T extends Task> T createTask(String beanName, final Class<T> tClass,ContextSupport contextSupport) {
		T t=null;
		if(beanName!=null){
			Object obj= applicationContext.getBean(beanName);
			// The cast throws ClassCastException if the named bean is not a tClass.
			t=tClass.cast(obj);
		}else{
			try {
				t= tClass.newInstance();
			} catch (Exception e) {
				// Reflection failures are rethrown as a TaskException carrying the original
				// message.
				throw new TaskException(e.getMessage());
			}
		}
		t.setContextSupport(contextSupport);
		return t;
	}
	
	public <T extends AbstractParameterizableTask> T createTask(String beanName, final Class<T> tClass,Map<String,Object> parameters,ContextSupport contextSupport) {
		T t=createTask(beanName,tClass,contextSupport);
		t.setParameters(parameters);
		return t;
	}


	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext=applicationContext;
	}
	
}
