/*
 * Captures one XWork ActionContext at creation and binds it to whichever thread calls
 * assignContext; clearContext removes the current thread's binding.
 */
package com.belvalin.saas.threadpool.support;

import com.opensymphony.xwork2.ActionContext;
import com.belvalin.saas.threadpool.ContextSupport;

public class XWorkContextSupport implements ContextSupport {
	private ActionContext context;

	private XWorkContextSupport(ActionContext context) {
		this.context = context;
	}

	public static XWorkContextSupport create(ActionContext context) {
		return new XWorkContextSupport(context);
	}

	public void assignContext() {
		// ActionContext is held per thread, so only the calling thread sees this context.
		ActionContext.setContext(this.context);
	}

	public void clearContext() {
		ActionContext.setContext(null);
	}

	public ActionContext getContext() {
		return this.context;
	}
}
