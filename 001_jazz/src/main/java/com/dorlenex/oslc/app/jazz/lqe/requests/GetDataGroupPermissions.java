/*
 * Fetches the permissions of a data group as JSON and turns the response into a
 * DataGroupPermissions object. A private LqeResponseBuilder subclass delegates to the inherited
 * buildDataGroupPermissions, using the request URI as base. createResponse then stamps that same
 * URI as the result's about value and wraps it with the raw response in a ResourceResponse.
 */
package com.dorlenex.oslc.app.jazz.lqe.requests;

import com.dorlenex.oslc.app.jazz.internal.lqe.requests.LqeResponseBuilder;
import com.dorlenex.oslc.app.jazz.lqe.model.DataGroupPermissions;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.GetResource;
import com.dorlenex.oslc.client.requests.ResourceResponse;

import jakarta.json.JsonObject;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

public class GetDataGroupPermissions extends GetResource<DataGroupPermissions> {

	public GetDataGroupPermissions(OslcClient client, URI uri) {
		super(client, uri, DataGroupPermissions.class, OslcMediaType.APPLICATION_JSON_TYPE);
	}

	/**
	 * Private adapter whose only job is to supply the build hook to the response builder.
	 */
	private static class DataGroupPermissionsBuilder extends LqeResponseBuilder<DataGroupPermissions> {
		private DataGroupPermissionsBuilder(URI baseUri) {
			super(baseUri);
		}

		@Override
		protected DataGroupPermissions build(JsonObject jsonObject) {
			return buildDataGroupPermissions(jsonObject);
		}
	}

	@Override
	protected ResourceResponse<DataGroupPermissions> createResponse(OslcResource resource, ClientResponse response) {
		DataGroupPermissions result = new DataGroupPermissionsBuilder(getUri()).apply(response);
		// Runs after apply, so any about value set while building is overwritten by the request
		// URI.
		result.setAbout(getUri());
		return ResourceResponse.Factory.create(result, response);
	}
}
