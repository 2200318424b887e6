package com.belvalin.saas.exception;

import com.belvalin.saas.util.CommonUtils;

/**
 * Base of the library's unchecked exceptions; messages given as keys are resolved through
 * CommonUtils.getLocalizedMsg.
 */
public class RootException extends RuntimeException{

	public RootException(String message) {
		super(CommonUtils.getLocalizedMsg(message));
	}

	public RootException(String message, String[] args) {
		super(CommonUtils.getLocalizedMsg(message, (Object[]) args));
	}

	public RootException(String message, Throwable cause) {
		super(message, cause);
	}

	public String getKey() {
		return "saas.exception";
	}
}
