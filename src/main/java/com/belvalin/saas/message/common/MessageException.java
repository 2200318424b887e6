/*
 * Errors of the messaging layer built on RootException; only the constructor that takes a cause
 * localizes its message through CommonUtils.getLocalizedMsg first.
 */
package com.belvalin.saas.message.common;

import com.belvalin.saas.exception.RootException;
import com.belvalin.saas.util.CommonUtils;

public class MessageException extends RootException{

	public MessageException(String message) {
		super(message);
	}

	public MessageException(String message, String[] args) {
		super(message,args);
	}
	
	public MessageException(String message, Throwable cause) {
		super(CommonUtils.getLocalizedMsg(message), cause);
	}

}
