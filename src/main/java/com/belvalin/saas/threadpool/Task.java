/*
 * Contract for a pool task: an id, a status drawn from the RESULT constants, a perform step that
 * may throw TaskException, a stored runtime exception and an attachable context support.
 */
package com.belvalin.saas.threadpool;

public interface Task
{
	public final static int RESULT_UNDO=0;
	public final static int RESULT_PROCESS=1;
	public final static int RESULT_INTERRUPT=2;
	public final static int RESULT_FINISH=3;
	public final static int RESULT_REJECT=4;
	public final static int RESULT_INTERRUPTED=5;
	public final static int RESULT_ERROR=6;
	public int getStatus();
	public void setStatus(int status);
	public int getResult();
	public String getTaskId();
	public void perform() throws TaskException;
	public void setException(RuntimeException exception);
	public RuntimeException getException();
	public void setContextSupport(ContextSupport contextSupport);
}
