package com.dorlenex.oslc.client.internal;

import com.dorlenex.oslc.client.ClientResponse;

/**
 * Sends the request of a resource, as it stands when called. Handed to {@link OslcResourceImpl} subclasses so that they
 * can send the request again once they changed it (e.g. with a new authorization).
 */
@FunctionalInterface
public interface ResourceInvoker {

	ClientResponse call();

}
