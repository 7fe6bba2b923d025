/*
 * Retrieves data groups as JSON and flattens their tree into one collection. call only sets the
 * Accept header and issues a GET. createResponse hands the response to a DataGroupsBuilder, which
 * reads the top-level items array and walks each item's children recursively. The result lists the
 * groups in depth-first pre-order with no nesting kept, and is returned directly rather than
 * wrapped in a ResourceResponse.
 */
package com.dorlenex.oslc.app.jazz.lqe.requests;

import com.dorlenex.oslc.app.jazz.internal.lqe.requests.LqeResponseBuilder;
import com.dorlenex.oslc.app.jazz.lqe.model.DataGroup;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.AbstractResourceRequest;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

public class GetDataGroups extends AbstractResourceRequest<Collection<DataGroup>> {

	public GetDataGroups(OslcClient client, URI uri) {
		super(client, uri);
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		resource.accept(OslcMediaType.APPLICATION_JSON_TYPE);
		return resource.get();
	}

	private static class DataGroupsBuilder extends LqeResponseBuilder<Collection<DataGroup>> {
		private DataGroupsBuilder(URI baseUri) {
			super(baseUri);
		}

		@Override
		protected Collection<DataGroup> build(JsonObject jsonObject) {
			Collection<DataGroup> result = new ArrayList<>();
			// A missing items key gives null here, which collectDataGroups treats as no groups, so
			// the result is an empty list.
			collectDataGroups(jsonObject.getJsonArray("items"), result);
			return result;
		}

		private void collectDataGroups(JsonArray itemsObject, Collection<DataGroup> result) {
			// The same null check covers groups that have no children key, which ends the
			// recursion.
			if (itemsObject != null) {
				for (int i = 0; i < itemsObject.size(); i++) {
					collectDataGroup(itemsObject.getJsonObject(i), result);
				}
			}
		}

		// flattens the group tree: adds the group, then its children recursively
		private void collectDataGroup(JsonObject jsonObject, Collection<DataGroup> result) {
			result.add(buildDataGroup(jsonObject));
			// Children follow their parent; e.g. items [A{children:[B{children:[C]}]}, D] give A,
			// B, C, D, with one recursion level per nesting depth.
			collectDataGroups(jsonObject.getJsonArray("children"), result);
		}
	}

	@Override
	protected Collection<DataGroup> createResponse(OslcResource resource, ClientResponse response) {
		return new DataGroupsBuilder(getUri()).apply(response);
	}
}
