/*
 * Base for messages that pass through a DataFilter before sending and are rebuilt from a received
 * body. translate prepares the content, getBody returns what is sent, and digest stores the
 * received header and raw body, which getResponse then returns. Header values live in a map
 * created on the first addHeader, and the destination name is kept there under "destinationName".
 */
package com.belvalin.saas.message.common;

import com.belvalin.saas.message.publish.DataFilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class WrappedMessage implements Serializable {
	private static final long serialVersionUID = 6335337940182708049L;

	protected final Log logger = LogFactory.getLog(getClass());
	
	protected Map<String,Object> header;

	protected Object response;
	
	public Object getResponse() {
		return response;
	}

	public Object getHeaderValue(String key) {
		if(header!=null){
			return this.header.get(key);
		}
		return null;
	}
	public void addHeader(String key, Object value) {
		if(header==null){
			header =new HashMap<String, Object>();
		}
		header.put(key, value);
	}
	public String getDestinationName(){
		return (String) this.getHeaderValue("destinationName");
	}
	public void setDestinationName(String destinationName) {
		this.addHeader("destinationName", destinationName);
	}
	
	public Map<String, Object> getHeader() {
		return header;
	}

	public void setHeader(Map<String, Object> header) {
		this.header = header;
	}
	
	public abstract Object[] getBody();

	public abstract void translate(DataFilter dataFilter);
	
	public abstract void digest(Object body, Map<String, Object> header);
	
}
