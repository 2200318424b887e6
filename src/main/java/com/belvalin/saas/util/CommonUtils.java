package com.belvalin.saas.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class CommonUtils {

	private static final ResourceBundle messages = ResourceBundle.getBundle("com.belvalin.saas.messages");

	/**
	 * Resolves a message key, filling in args; a key without an entry is returned as it is.
	 */
	public static String getLocalizedMsg(String key, Object... args) {
		if (key == null || !messages.containsKey(key)) {
			return key;
		}
		return MessageFormat.format(messages.getString(key), args);
	}
}
