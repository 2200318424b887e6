/*
 * Carries objects in two forms: native objects grouped by class, and maps grouped by class name
 * that are sent as one JSON object. On sending, translate turns each class's objects into JSON
 * through a DataFilter and getBody serializes the result; on receipt, digest parses that JSON,
 * loads each key as a class and converts its value back into beans of that class.
 */
package com.belvalin.saas.message.common;

import com.belvalin.saas.message.publish.DataFilter;
import com.belvalin.saas.message.publish.impl.JSONDataFilter;
import com.belvalin.saas.util.JSONUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Message whose native objects are grouped by class and sent as JSON keyed
 * by class name.
 */
public class JSONMessage extends WrappedMessage {

	private static final long serialVersionUID = -4979900156530217458L;
	
	protected Map<Class<?>,Collection<Object>> nativeData = new HashMap<Class<?>, Collection<Object>>();

	protected Map<String,Collection<Map<String,Object>>> data =new HashMap<String,Collection<Map<String,Object>>>();

	public Map<Class<?>, Collection<Object>> getNativeData() {
		return nativeData;
	}

	public Collection<?> getNativeData(Class<?> clazz) {
		return nativeData.get(clazz);
	}

	public void setNativeData(Map<Class<?>, Collection<Object>> nativeData) {
		this.nativeData = nativeData;
	}

	/**
	 * On the first add for a class the given collection itself is stored, so later additions for
	 * that class go into it; addDatas behaves the same way.
	 */
	public void addNativeDatas(Class<?> clazz, Collection nativeDatas) {
		if (nativeData.containsKey(clazz)) {
			nativeData.get(clazz).addAll(nativeDatas);
		}
		else {
			nativeData.put(clazz, nativeDatas);
		}
	}

	public void addNativeData(Class<?> clazz, Object data) {
		if (nativeData.containsKey(clazz)) {
			nativeData.get(clazz).add(data);
		}
		else {
			List<Object> list =new ArrayList<Object>(1);
			list.add(data);
			nativeData.put(clazz, list);
		}
	}

	public void addDatas(String key, Collection<Map<String, Object>> datas) {
		if(this.data.containsKey(key)){
			this.data.get(key).addAll(datas);
		}else {
			this.data.put(key, datas);
		}
	}

	public void addData(String key, Map<String,Object> data) {
		if(this.data.containsKey(key)){
			this.data.get(key).add(data);
		}else {
			List<Map<String,Object>> list =new ArrayList<Map<String,Object>>(1);
			list.add(data);
			this.data.put(key, list);
		}
	}

	@Override
	public Object[] getBody() {
		return new String[]{JSONObject.fromObject(data).toString()};
	}
	@Override
	public void digest(Object body, Map<String,Object> header) {
		if(header!=null){
			this.setHeader(header);
		}
		this.response =body;
		Class<?> clazz =null;
		// The body must be a JSON string; each top-level key is read as a fully qualified class
		// name, and keys naming no loadable class are logged and skipped.
		JSONObject jsonObject = JSONObject.fromObject((String)body);
		for (Object obj: jsonObject.entrySet()) {
			Map.Entry<String,Object> entry =(Map.Entry<String, Object>)obj;
			String key =entry.getKey();
			try {
				clazz =Class.forName(key);
			} catch (ClassNotFoundException e) {
				logger.error(e.getMessage());
				continue;
			}
			List<?> beanList= JSONUtil.getBeanList(entry.getValue().toString(), clazz, new String[0]);
			this.addNativeDatas(clazz, beanList);
		}
	}

	@Override
	public void translate(DataFilter dataFilter) {
		// Without a filter a JSONDataFilter is used. A JSONObject result is stored as one entry
		// under the class name and a JSONArray as several; anything else, including null, raises
		// MessageException.
		if(dataFilter==null){
			dataFilter =new JSONDataFilter();
		}
		for (Map.Entry<Class<?>, Collection<Object>> entry : this.getNativeData().entrySet()) {
			Object filteredData =dataFilter.filterData(entry.getKey(), entry.getValue());
			if(filteredData instanceof JSONObject){
				this.addData(entry.getKey().getName(), (JSONObject)filteredData);
			}else{
				if(filteredData instanceof JSONArray){
					this.addDatas(entry.getKey().getName(),(JSONArray) filteredData);
				}else {
					throw new MessageException("filtered data must be JSONObject/JSONArray but "+(filteredData==null?null:filteredData.getClass().getName()));
				}
			}
		}
	}
	
}
