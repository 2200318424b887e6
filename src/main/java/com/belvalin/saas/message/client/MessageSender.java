/*
 * Sends one or more objects to a named destination, optionally with header properties on each.
 */
package com.belvalin.saas.message.client;

import java.util.Map;

public interface MessageSender {
	void sendMessage(String destinationName, String clientId, Object... message);

	void sendMessage(String destinationName, String clientId,
			Map<String, Object> header, Object... message);
}
