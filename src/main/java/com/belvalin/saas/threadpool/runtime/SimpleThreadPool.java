/*
 * Fixed-size pool built on a ThreadGroup, whose workers share one FIFO task queue guarded by the
 * pool's monitor. add appends a task and notifies, getTask blocks workers until work is available,
 * and workingMap links each running task id to its worker. A task can be stopped by removing it
 * from the queue (rejectTask), by marking it interrupted through the worker's suspector
 * (interruptTask), or, in stopTask, by remembering the id so a worker refuses it later. Queued
 * tasks are handed out only after startPool has run, and add waits until it has.
 */
package com.belvalin.saas.threadpool.runtime;

import com.belvalin.saas.threadpool.Task;
import com.belvalin.saas.threadpool.TaskException;
import com.belvalin.saas.threadpool.ThreadPool;
import com.belvalin.saas.threadpool.event.StopEvent;
import com.belvalin.saas.util.CursorArray;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleThreadPool extends ThreadGroup implements ThreadPool
{
	protected final Log logger=LogFactory.getLog(getClass());

	protected boolean isRunning;
	protected final LinkedList<Task> tasks=new LinkedList<Task>();
	protected final ConcurrentMap<String, RunningThread> workingMap=new ConcurrentHashMap<String, RunningThread>();
	protected List<Thread> holderThreadList;
	protected final boolean suspect;
	protected final String id;
	protected int size;
	protected CursorArray toRejectTaskIds;
	public SimpleThreadPool(String poolName, Integer count, boolean suspect,boolean autoStart)
	{
		super(poolName);
		this.id=poolName;
		if(count==null){
			// A null count sizes the pool to the number of available processors.
			this.size=Runtime.getRuntime().availableProcessors();
		}else{
			this.size=count;
		}
		this.holderThreadList=new ArrayList<Thread>(this.size);
		this.suspect=suspect;
		if(this.suspect){
			// The list of ids to refuse later exists only in suspect mode; otherwise it stays
			// null.
			toRejectTaskIds= new CursorArray(5);
		}
		if(autoStart){
			startPool();
		}
	}
	
	/**
	 * Starts size workers named id plus index (pool "p" of 2 gives "p0" and "p1"), then marks the
	 * pool running; a second call returns at once.
	 */
	public void startPool(){
		if(this.isRunning){
			return;
		}
		RunningThread thread;
		for(int i=0;i<this.size;i++){
			thread=new RunningThread(id+i, this, this.suspect);
			this.holderThreadList.add(i, thread);
			thread.start();
		}
		markRunning();
	}

	/**
	 * Wakes callers waiting in add for the pool to start.
	 */
	protected synchronized void markRunning(){
		this.isRunning=true;
		notifyAll();
	}
	
	/**
	 * Waits for markRunning if the pool is not yet running, and queues the task even if that wait
	 * is interrupted; notify wakes one thread waiting in getTask.
	 */
	public synchronized <T extends Task> void add(T task) {
		if(!isRunning){
			try{
				this.wait();
			}catch(InterruptedException e){
				logger.warn("thread cannot wait");
			}
		}
		tasks.add(task);
		notify();
	}

	/**
	 * Called by workers. It waits once when the queue is empty or the pool is stopped, and may
	 * return null, which workers treat as no work. The final notify passes a wake-up on to another
	 * waiting thread.
	 */
	synchronized Task getTask() throws InterruptedException{
		Task task=null;
		if(tasks.size()==0||!isRunning){
			wait();
		}
		if(!tasks.isEmpty()&&isRunning){
			task=tasks.removeFirst();
		}
		notify();
		return task;
	}

	
	public synchronized Task rejectTask(String taskId) {
		Task task=null,cTask;
		if(tasks.isEmpty()){
			return null;
		}
		int size=tasks.size();
		for(int i=0;i<size;i++){
			try{
				cTask=tasks.get(i);
			}catch(Exception e){
				break;
			}
			if(taskId.equals(cTask.getTaskId())){
				// A queued task is taken only while still RESULT_UNDO, or in any status once the
				// pool has stopped.
				if(!isRunning||cTask.getStatus()==Task.RESULT_UNDO){
					task=cTask;
					cTask.setStatus(Task.RESULT_REJECT);
					logger.info("reject from task queue: "+cTask.getTaskId());
				}
			}
		}
		if(task!=null){
			synchronized(tasks){
				tasks.remove(task);
			}
		}
		// isInstance is false for null, so no callback runs when nothing matched.
		if(StopEvent.class.isInstance(task)){
			StopEvent.class.cast(task).onReject();
		}
		return task;
	}

	
	/**
	 * Looks up the worker running taskId, marks its task RESULT_INTERRUPT and wakes the worker's
	 * suspector; returns null when no worker holds the id. cease throws ThreadPoolException when
	 * the pool runs without suspect.
	 */
	public Task interruptTask(String taskId) {
		synchronized(this.workingMap){
			if(workingMap.containsKey(taskId)){
				RunningThread thread=workingMap.get(taskId);
				if(thread!=null){
					Task currentTask=thread.getCurrentTask();
					if(taskId.equals(currentTask.getTaskId())){
						currentTask.setStatus(Task.RESULT_INTERRUPT);
						thread.cease(taskId);
						Task task=thread.getCurrentTask();
						if(StopEvent.class.isInstance(task)){
							StopEvent.class.cast(task).onInterrupt();
						}
						return task;
					}else{
						// The map entry and the worker's current task disagree, so nothing is
						// interrupted.
						throw new TaskException("working thread's task doesn't match: "+taskId+"/"+currentTask.getTaskId());
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Tries interrupt, then reject, then interrupt again to catch a task a worker took from the
	 * queue in between; if all three miss, the id is saved so registerToWork refuses it later.
	 */
	public Task stopTask(String taskId){
		Task task=interruptTask(taskId);
		if(task==null){
			task=rejectTask(taskId);
			if(task==null){
				task=interruptTask(taskId);
			}
			// the reject list only exists when suspect is enabled
			if(task==null&&this.toRejectTaskIds!=null){
				this.toRejectTaskIds.save(taskId);
			}
		}
		return task;
	}
	
	public void stopPool(){
		synchronized (this) {
			isRunning=false;
			// ThreadGroup.interrupt reaches every worker in the group, which ends their loops.
			interrupt();
		}
	}

	@Override
	public boolean isRunning() {
		return this.isRunning;
	}

	boolean registerToWork(String taskId,RunningThread workingThread) {
		// Ids saved by stopTask are refused here, so the worker skips that task.
		if(toRejectTaskIds!=null&&toRejectTaskIds.contains(taskId)){
			logger.info("task to be rejected, key: "+taskId);
			return false;
		}
		synchronized(workingMap){
			workingMap.put(taskId, workingThread);
		}
		logger.info("task registered in working queue, key: "+taskId+"   thread: "+workingThread.getId());
		return true;
	}

	void unregister(String taskId,RunningThread workingThread){
		synchronized(workingMap){
			workingMap.remove(taskId);
		}
		logger.info("task unregistered from working queue, key: "+taskId);
	}
}
