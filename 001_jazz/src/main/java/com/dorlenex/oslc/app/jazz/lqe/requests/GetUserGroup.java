/*
 * Fetches one user group as JSON and converts it into a UserGroup. A private LqeResponseBuilder
 * subclass delegates to buildUserGroup, using the request URI as the builder's base. The result is
 * wrapped together with the raw ClientResponse in a ResourceResponse.
 */
package com.dorlenex.oslc.app.jazz.lqe.requests;

import com.dorlenex.oslc.app.jazz.internal.lqe.requests.LqeResponseBuilder;
import com.dorlenex.oslc.app.jazz.lqe.model.UserGroup;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.GetResource;
import com.dorlenex.oslc.client.requests.ResourceResponse;

import jakarta.json.JsonObject;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

public class GetUserGroup extends GetResource<UserGroup> {

	public GetUserGroup(OslcClient client, URI uri) {
		super(client, uri, UserGroup.class, OslcMediaType.APPLICATION_JSON_TYPE);
	}

	private static class UserGroupBuilder extends LqeResponseBuilder<UserGroup> {
		private UserGroupBuilder(URI baseUri) {
			super(baseUri);
		}

		@Override
		protected UserGroup build(JsonObject jsonObject) {
			return buildUserGroup(jsonObject);
		}
	}

	@Override
	protected ResourceResponse<UserGroup> createResponse(OslcResource resource, ClientResponse response) {
		// Unlike GetDataGroupPermissions, no about URI is set afterwards; whatever buildUserGroup
		// produces is returned as is.
		UserGroup result = new UserGroupBuilder(getUri()).apply(response);
		return ResourceResponse.Factory.create(result, response);
	}
}
