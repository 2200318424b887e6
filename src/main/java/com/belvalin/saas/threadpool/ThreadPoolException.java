/*
 * Unchecked exception for pool-level errors, reported under the thread pool message key.
 */
package com.belvalin.saas.threadpool;

import com.belvalin.saas.exception.RootException;

public class ThreadPoolException extends RootException{

	public ThreadPoolException(String errorCode){
		super(errorCode);
	}

	@Override
	public String getKey() {
		return "saas.exception.threadpool";
	}
}
