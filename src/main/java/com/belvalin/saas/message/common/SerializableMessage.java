/*
 * Sends a list of Serializable objects as they are, after an optional per-object filter. Objects
 * added before sending are filtered by translate into the list that getBody returns; on receipt,
 * digest appends the body as one object to that same list.
 */
package com.belvalin.saas.message.common;

import com.belvalin.saas.message.publish.DataFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SerializableMessage extends WrappedMessage {

	private static final long serialVersionUID = -6203845095286241967L;

	private List<Serializable> filterObjects = new ArrayList<Serializable>();
	private List<Serializable> filteredObjects = new ArrayList<Serializable>();

	public SerializableMessage() {
	}

	public SerializableMessage(Serializable... objects) {
		filterObjects.addAll(Arrays.asList(objects));
	}

	public void addObjects(Serializable... objects) {
		filterObjects.addAll(Arrays.asList(objects));
	}

	public List<Serializable> getFilteredObjects() {
		return filteredObjects;
	}

	public void setFilterObjects(List<Serializable> filterObjects) {
		this.filterObjects = filterObjects;
	}

	@Override
	public void translate(DataFilter dataFilter) {
		for (Serializable obj : filterObjects) {
			Serializable filteredData;
			if (dataFilter != null) {
				filteredData = (Serializable) dataFilter.filterData(
						obj.getClass(), obj);
			} else {
				filteredData = obj;
			}
			if (filteredData != null)
				filteredObjects.add(filteredData);
		}

	}

	@Override
	public void digest(Object body, Map<String, Object> header) {
		if (header != null) {
			this.setHeader(header);
		}
		this.response = body;
		if(body!=null)
		filteredObjects.add((Serializable) body);
	}

	@Override
	public Object[] getBody() {
		return this.filteredObjects.toArray();
	}

}
