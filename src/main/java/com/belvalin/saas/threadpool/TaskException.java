/*
 * Unchecked exception for task failures, carrying an error code and optional arguments under the
 * task message key.
 */
package com.belvalin.saas.threadpool;

import com.belvalin.saas.exception.RootException;

public class TaskException extends RootException{

	public TaskException(String errorCode){
		super(errorCode);
	}

	public TaskException(String errorCode, String... args){
		super(errorCode,args);
	}
	public String getKey() {
		return "saas.exception.task";
	}
}
