/*
 * Lets the simple pool grow on demand and shrink when idle. Idle workers are tracked in
 * spareThreads: a worker leaves the set when registerToWork accepts a task and returns when
 * unregister runs. add starts one extra worker when none is idle and fewer than maxSize exist. A
 * daemon timer calls cleanup every checkPeriod milliseconds to stop workers idle longer than
 * sparePeriod, while keeping more than minSize spare.
 */
package com.belvalin.saas.threadpool.runtime;

import com.belvalin.saas.threadpool.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicThreadPool extends SimpleThreadPool
{
	private int maxSize=2;
	private int minSize=1;
	private final int initSize=minSize;
	private final Set<RunningThread> spareThreads=new HashSet<RunningThread>();
	private final Timer timer;
	private long checkPeriod=60000;
	private long sparePeriod=60000;
	public DynamicThreadPool(final String poolName,Integer initSize,boolean suspect,boolean autoStart){
		super(poolName,initSize,suspect,false);
		// The superclass was told not to start, so the list can be replaced before any worker
		// exists; this constructor starts the pool itself.
		this.holderThreadList=new ArrayList<Thread>(maxSize);
		this.timer=new Timer(this.id+"-timer", true);
		if(autoStart){
			startPool();
		}
	}
	private void increaseThread(){
		RunningThread thread;
		// Names continue the pool id plus index scheme, e.g. pool "p" with two workers names the
		// new one "p2".
		thread=new RunningThread(id+holderThreadList.size(), this, this.suspect);
		this.holderThreadList.add(thread);
		synchronized (spareThreads) {
			this.spareThreads.add(thread);
			logger.info("increase thread: "+thread.getName());
		}
		thread.start();
	}
	
	@Override
	public synchronized void add(Task task){
		super.add(task);
		synchronized (spareThreads) {
			// Example: with maxSize 2 and one busy worker, a second worker starts; once two exist,
			// no more are added.
			if(spareThreads.isEmpty()&&holderThreadList.size()<maxSize){
				increaseThread();
			}
		}
	}
	
	private void cleanup(){
		synchronized(spareThreads){
			List<Thread> toInterruptList=new ArrayList<Thread>(spareThreads.size());
			for(RunningThread rt:spareThreads){
				// A spareCut of -1 marks a busy worker, so only workers idle longer than
				// sparePeriod qualify.
				if(rt.getSpareCut()>0&&System.currentTimeMillis()-rt.getSpareCut()>this.sparePeriod){
					toInterruptList.add(rt);
				}
			}
			for(Thread t:toInterruptList){
				// A worker is stopped only while it is blocked in wait and more than minSize spare
				// workers remain.
				if(t.getState().equals(Thread.State.WAITING)&&spareThreads.size()>minSize){
					t.interrupt();
					spareThreads.remove(t);
					holderThreadList.remove(t);
					logger.info("clean spare thread:"+t.getName()+", "+spareThreads.size()+" threads exist");
				}
			}
		}
	}
	@Override
	public void startPool(){
		if(this.isRunning){
			return;
		}
		RunningThread thread;
		for(int i=0;i<this.size;i++){
			thread=new RunningThread(id+i, this, this.suspect);
			this.holderThreadList.add(i, thread);
			this.spareThreads.add(thread);
			thread.start();
		}
		markRunning();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				logger.info("clean up spare threads");
				cleanup();
				logger.info("complete clean up");
			}
		}, checkPeriod, checkPeriod);
	}
	
	@Override
	boolean registerToWork(String taskId,RunningThread workingThread) {
		boolean rtn=super.registerToWork(taskId,workingThread);
		if(rtn){
			synchronized (spareThreads) {
				this.spareThreads.remove(workingThread);
				logger.info("spare thread start to work: "+workingThread.getName());
			}
		}
		return rtn;
	}
	@Override
	void unregister(String taskId,RunningThread workingThread){
		super.unregister(taskId,workingThread);
		synchronized(spareThreads){
			this.spareThreads.add(workingThread);
			logger.info("thread becomes spare: "+workingThread.getName());
		}
	}
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}
	public void setCheckPeriod(long checkPeriod) {
		this.checkPeriod = checkPeriod;
	}
	public void setSparePeriod(long sparePeriod) {
		this.sparePeriod = sparePeriod;
	}
}
