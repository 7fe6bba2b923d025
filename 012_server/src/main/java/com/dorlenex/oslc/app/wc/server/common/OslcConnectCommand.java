/*
 * Narrows Callable so call() declares OslcWebApplicationException instead of any Exception.
 */
package com.dorlenex.oslc.app.wc.server.common;

import com.dorlenex.oslc.server.OslcWebApplicationException;

import java.util.concurrent.Callable;

public interface OslcConnectCommand<V> extends Callable<V> {
	
	@Override
	public V call() throws OslcWebApplicationException;
	
}
