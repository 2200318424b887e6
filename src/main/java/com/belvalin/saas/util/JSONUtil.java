package com.belvalin.saas.util;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;

public class JSONUtil {

	/**
	 * Parses a JSON array of objects into beans of clazz, leaving out the excluded properties.
	 */
	public static List<?> getBeanList(String json, Class<?> clazz, String[] excludes) {
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setRootClass(clazz);
		jsonConfig.setExcludes(excludes);
		return new ArrayList<Object>(JSONArray.toCollection(JSONArray.fromObject(json, jsonConfig), jsonConfig));
	}
}
