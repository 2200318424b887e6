/*
 * Signals that handling or sending a message failed; the sender test expects it when no broker
 * answers.
 */
package com.belvalin.saas.message.listener;

import com.belvalin.saas.message.common.MessageException;

public class MessageProcessException extends MessageException{

	public MessageProcessException(String message) {
		super(message);
	}

	public MessageProcessException(String message, Throwable cause) {
		super(message, cause);
	}

}
