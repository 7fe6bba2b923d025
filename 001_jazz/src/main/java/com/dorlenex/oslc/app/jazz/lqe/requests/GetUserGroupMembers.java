/*
 * Lists the members of a user group. call sets Accept to JSON and issues a GET, and createResponse
 * parses the body with buildUsers through a private builder, using the request URI as base. The
 * type parameter is the ResourceResponse itself, so callers get the users together with the raw
 * response, whereas GetUserGroups returns a bare collection.
 */
package com.dorlenex.oslc.app.jazz.lqe.requests;

import com.dorlenex.oslc.app.jazz.internal.lqe.requests.LqeResponseBuilder;
import com.dorlenex.oslc.app.jazz.lqe.model.User;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.AbstractResourceRequest;
import com.dorlenex.oslc.client.requests.ResourceResponse;

import jakarta.json.JsonObject;

import java.net.URI;
import java.util.Collection;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

public class GetUserGroupMembers extends AbstractResourceRequest<ResourceResponse<Collection<User>>> {

	public GetUserGroupMembers(OslcClient client, URI uri) {
		super(client, uri);
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		// Only Accept is set; as a read, no preventCSRF call is made here.
		resource.accept(OslcMediaType.APPLICATION_JSON_TYPE);
		return resource.get();
	}

	private static class UsersBuilder extends LqeResponseBuilder<Collection<User>> {
		public UsersBuilder(URI baseUri) {
			super(baseUri);
		}

		@Override
		protected Collection<User> build(JsonObject jsonObject) {
			return buildUsers(jsonObject);
		}
	}

	@Override
	protected ResourceResponse<Collection<User>> createResponse(OslcResource resource, ClientResponse response) {
		Collection<User> result = new UsersBuilder(getUri()).apply(response);
		return ResourceResponse.Factory.create(result, response);
	}
}
