/*
 * A no-argument action that returns a value and may throw WTException.
 */
package com.dorlenex.oslc.app.wc.server.common.util.function;

import wt.util.WTException;

@FunctionalInterface
public interface Operation <T> {
	T execute() throws WTException;
}
