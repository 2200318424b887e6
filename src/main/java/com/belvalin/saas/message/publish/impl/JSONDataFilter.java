package com.belvalin.saas.message.publish.impl;

import com.belvalin.saas.message.publish.DataFilter;

import net.sf.json.JSONSerializer;

/**
 * Gives a JSONArray for a collection or array, a JSONObject for one object.
 */
public class JSONDataFilter implements DataFilter {

	@Override
	public Object filterData(Class<?> clazz, Object data) {
		return JSONSerializer.toJSON(data);
	}
}
