/*
 * Lists user groups. call sets Accept to JSON and performs a plain GET, then createResponse runs a
 * private LqeResponseBuilder subclass that delegates to buildUserGroups with the request URI as
 * base. The parsed collection is returned on its own, so response headers are not passed back to
 * the caller.
 */
package com.dorlenex.oslc.app.jazz.lqe.requests;

import com.dorlenex.oslc.app.jazz.internal.lqe.requests.LqeResponseBuilder;
import com.dorlenex.oslc.app.jazz.lqe.model.UserGroup;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.AbstractResourceRequest;

import jakarta.json.JsonObject;

import java.net.URI;
import java.util.Collection;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

public class GetUserGroups extends AbstractResourceRequest<Collection<UserGroup>> {

	public GetUserGroups(OslcClient client, URI uri) {
		super(client, uri);
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		// No preventCSRF here, unlike the request types in this package that change data.
		resource.accept(OslcMediaType.APPLICATION_JSON_TYPE);
		return resource.get();
	}

	private static class UserGroupsBuilder extends LqeResponseBuilder<Collection<UserGroup>> {
		private UserGroupsBuilder(URI baseUri) {
			super(baseUri);
		}

		@Override
		protected Collection<UserGroup> build(JsonObject jsonObject) {
			return buildUserGroups(jsonObject);
		}
	}

	@Override
	protected Collection<UserGroup> createResponse(OslcResource resource, ClientResponse response) {
		return new UserGroupsBuilder(getUri()).apply(response);
	}
}
