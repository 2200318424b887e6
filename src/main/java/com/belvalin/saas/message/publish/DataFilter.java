package com.belvalin.saas.message.publish;

/**
 * Turns a message's data of one class into what is sent; a null result drops the data.
 */
public interface DataFilter {
	Object filterData(Class<?> clazz, Object data);
}
