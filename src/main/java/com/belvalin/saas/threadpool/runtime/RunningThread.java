/*
 * Worker thread that loops taking tasks from its pool, running them and reporting back. A task
 * must be in RESULT_UNDO and accepted by registerToWork. It is then moved to RESULT_PROCESS,
 * either directly or through an optional SuspectorThread that lets another thread mark it
 * interrupted. After perform, the worker settles the final status, fires PerformEvent callbacks
 * and unregisters the task so the pool sees the worker as free. spareCut holds the time the worker
 * became idle, or -1 while it runs a task.
 */
package com.belvalin.saas.threadpool.runtime;

import com.belvalin.saas.threadpool.Task;
import com.belvalin.saas.threadpool.TaskException;
import com.belvalin.saas.threadpool.ThreadPoolException;
import com.belvalin.saas.threadpool.event.PerformEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RunningThread extends Thread
{
	private final Log logger=LogFactory.getLog(getClass());

	private final SimpleThreadPool threadPool;
	private SuspectorThread suspectorThread;
	private Task currentTask;
	private long spareCut;
	public RunningThread(String threadName, SimpleThreadPool tPool, boolean useSuspector)
	{
		super(tPool,threadName);
		this.threadPool=tPool;
		if(useSuspector){
			this.suspectorThread=new SuspectorThread(threadName+"_suspect");
			suspectorThread.setDaemon(true);
		}
		this.spareCut=System.currentTimeMillis();
	}
	
	@Override
	public void run() {
		while(!isInterrupted()){
			try{
				// Blocks in the pool until a task is queued; a null result means it woke without
				// work and loops again.
				currentTask=threadPool.getTask();
			}catch(InterruptedException e){
				logger.warn("thread cannot wait");
				break;
			}
			if(currentTask!=null){
				if(currentTask.getStatus()!=Task.RESULT_UNDO){
					logger.error("cannot load task with status : "+currentTask.getStatus());
					// The task has already been taken off the queue, so it is dropped without
					// being run.
					continue;
				}
				// A false return means stopTask saved this id for refusal, so the task is skipped.
				if(!threadPool.registerToWork(currentTask.getTaskId(),this)){
					continue;
				}
				spareCut=-1;
				if(suspectorThread!=null){
					suspectorThread.setSuspectee(currentTask);
				}else{
					currentTask.setStatus(Task.RESULT_PROCESS);
				}
				if(PerformEvent.class.isInstance(currentTask)){
					PerformEvent.class.cast(currentTask).onBeforePerform();
				}
				try{
					currentTask.perform();
				}catch(TaskException e){
					logger.info(e.getMessage());
					currentTask.setStatus(Task.RESULT_INTERRUPTED);
				}catch(RuntimeException e){
					if(logger.isInfoEnabled()){
						logger.info("business exception occurs: "+e.getMessage(),e);
					}else{
						logger.error("business exception occurs: "+e.getMessage());
					}
					currentTask.setException(e);
					currentTask.setStatus(Task.RESULT_ERROR);
				}
				// Any other status here means the task was interrupted, failed or errored, so
				// finish handling is skipped.
				if(currentTask.getStatus()==Task.RESULT_PROCESS){
					if(suspectorThread!=null){
						suspectorThread.complete();
					}else{
						currentTask.setStatus(Task.RESULT_FINISH);
					}
					if(PerformEvent.class.isInstance(currentTask)){
						PerformEvent.class.cast(currentTask).onFinish();
					}
				}
				if(suspectorThread!=null){
					suspectorThread.setSuspectee(null);
				}
				// Reached on every path after perform; in the dynamic pool this also returns the
				// worker to the spare set.
				threadPool.unregister(currentTask.getTaskId(),this);
				currentTask=null;
				spareCut=System.currentTimeMillis();
			}
		}
		logger.warn("working thread stopped: "+this.getName());
	}

	
	@Override
	public synchronized void start(){
		super.start();
		// The suspector starts together with its worker, so it is already waiting before the first
		// task arrives.
		if(suspectorThread!=null){
			suspectorThread.start();
			logger.info("start suspector: "+suspectorThread.getName());
		}
	}
	
	public void cease(String taskId){
		if(suspectorThread==null){
			throw new ThreadPoolException("suspector is not enabled");
		}
		suspectorThread.cease(taskId);
	}

	@Override
	public void interrupt(){
		super.interrupt();
		if(suspectorThread!=null){
			suspectorThread.interrupt();
		}
	}
	public SuspectorThread getSuspectorThread() {
		return suspectorThread;
	}
	public Task getCurrentTask() {
		return currentTask;
	}
	public long getSpareCut() {
		return spareCut;
	}
}
