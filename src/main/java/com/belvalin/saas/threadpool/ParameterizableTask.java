/*
 * A task that accepts a parameter map and exposes an output object.
 */
package com.belvalin.saas.threadpool;

import java.util.Map;

public interface ParameterizableTask extends Task{

	void setParameters(Map<String,Object> parameters);
	Object getOutput();
}
