/*
 * Creates Windchill SessionThread instances, choosing the constructor by whether the calling
 * thread currently has a session context.
 */
package com.dorlenex.oslc.app.wc.server.common;

import java.util.concurrent.ThreadFactory;

import wt.method.MethodContext;
import wt.method.MethodServerException;
import wt.session.SessionThread;

public class WindchillSessionThreadFactory implements ThreadFactory {

	@Override
	public Thread newThread(Runnable r) {
		if (hasSessionContext()) {
			return new SessionThread(r);
		} else {
			return new SessionThread(r, null);
		}
	}

	private static boolean hasSessionContext() {
		// a missing method context means there is no session context
		try {
			MethodContext mc = MethodContext.getContext();
			return (mc.getSessionContext() != null);
		} catch (MethodServerException e) {
			return false;
		}
	}

}
