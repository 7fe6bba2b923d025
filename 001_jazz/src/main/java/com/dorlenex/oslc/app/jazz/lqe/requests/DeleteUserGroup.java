/*
 * Deletes a user group through the inherited DELETE request, adding the caller's ETag as an
 * If-Match header so the deletion is conditional on the version the caller holds.
 */
package com.dorlenex.oslc.app.jazz.lqe.requests;

import com.dorlenex.oslc.app.jazz.internal.lqe.requests.LqeUtils;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.DeleteResource;

import java.net.URI;
import java.util.Objects;

public class DeleteUserGroup extends DeleteResource {
	private final String eTag;

	public DeleteUserGroup(OslcClient client, URI uri, String eTag) {
		super(client, uri);
		// A null ETag is rejected at construction rather than later, when call adds the header.
		Objects.requireNonNull(eTag, "ETag cannot be null");
		this.eTag = eTag;
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		LqeUtils.preventCSRF(resource);
		resource.header("If-Match", eTag);
		return super.call(resource);
	}
}
