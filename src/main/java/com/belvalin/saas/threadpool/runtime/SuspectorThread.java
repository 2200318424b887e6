/*
 * Companion thread for one worker that lets another thread flag the worker's current task as
 * interrupted. The worker calls setSuspectee with its task, which moves a RESULT_UNDO task to
 * RESULT_PROCESS and wakes this thread. The thread then waits on itself until cease is called with
 * the matching id, and marks the task RESULT_INTERRUPT if it is still in progress. complete marks
 * a still-running task RESULT_FINISH, and setSuspectee(null) clears the task between runs. Only
 * the status changes here; perform itself is not stopped.
 */
package com.belvalin.saas.threadpool.runtime;

import com.belvalin.saas.threadpool.Task;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SuspectorThread extends Thread {
	private final Log logger=LogFactory.getLog(getClass());

	private Task suspectee;
	private Object suspector=new Object();

	public SuspectorThread(String name){
		super(name);
	}
	
	public synchronized void cease(String taskId){
		// Only the current task's id wakes the run loop; other ids are ignored.
		if(suspectee!=null&&suspectee.getTaskId().equals(taskId)){
			synchronized (this) {
				notify();
			}
		}
	}
	
	@Override
	public void run(){
		while(!isInterrupted()){
			Task sp = null;
			try {
				sp=getSuspectee();
			} catch (InterruptedException e1) {
				logger.warn("thread cannot wait");
				break;
			}
			if (sp == null) {
				continue;
			}
			synchronized (this) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					logger.warn("thread cannot wait");
					break;
				}
				// Only a task still in progress is marked; a finished or cleared one is left alone.
				if (suspectee != null && suspectee.getStatus() == Task.RESULT_PROCESS) {
					suspectee.setStatus(Task.RESULT_INTERRUPT);
					logger.info("interrupt task: " + suspectee.getTaskId());
				}
			}
		}
		logger.warn("suspect thread stopped: "+this.getName());
	}
	
	public synchronized void complete(){
		// An already interrupted task keeps its status.
		if(suspectee.getStatus()==Task.RESULT_PROCESS){
			synchronized (this) {
				suspectee.setStatus(Task.RESULT_FINISH);
				logger.info("complete task: " + suspectee.getTaskId());
			}
		}
	}
	
	public synchronized void setSuspectee(Task suspectee) {
		this.suspectee = suspectee;
		if(suspectee==null){
			return;
		}
		if (this.suspectee.getStatus() == Task.RESULT_UNDO) {
			synchronized (this) {
				this.suspectee.setStatus(Task.RESULT_PROCESS);
				logger.info("task will be perform: " + this.suspectee.getTaskId());
			}
		}
		synchronized (suspector) {
			suspector.notify();
		}
	}
	public Task getSuspectee() throws InterruptedException {
		// Checked under the lock that setSuspectee notifies on, so its wake-up is not missed.
		synchronized (suspector) {
			if (suspectee == null) {
				suspector.wait();
			}
		}
		return suspectee;
	}
}
