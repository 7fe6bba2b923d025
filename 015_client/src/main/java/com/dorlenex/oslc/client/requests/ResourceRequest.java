/*
 * Narrows Callable so that call declares no checked exceptions.
 */
package com.dorlenex.oslc.client.requests;

import java.util.concurrent.Callable;

public interface ResourceRequest<T> extends Callable<T> {

	@Override
	T call();
}
