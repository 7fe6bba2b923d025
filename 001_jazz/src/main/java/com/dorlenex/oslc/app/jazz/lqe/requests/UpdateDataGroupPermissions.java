/*
 * Replaces a data group's permissions with a JSON PUT built from a DataGroupPermissions object.
 * The ETag and body go to the inherited PutResource, and call applies preventCSRF before
 * delegating. The body is built during construction, so missing user fields throw
 * NullPointerException before the request exists. A null inheritPermissions and empty user or
 * group arrays are left out of the body rather than sent.
 */
package com.dorlenex.oslc.app.jazz.lqe.requests;

import com.dorlenex.oslc.app.jazz.internal.lqe.requests.LqeUtils;
import com.dorlenex.oslc.app.jazz.lqe.model.DataGroupPermissions;
import com.dorlenex.oslc.app.jazz.lqe.model.User;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.PutResource;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.net.URI;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

public class UpdateDataGroupPermissions extends PutResource<JsonObject, Void> {

	public UpdateDataGroupPermissions(OslcClient client, URI uri, String eTag, DataGroupPermissions permissions) {
		super(client, uri, eTag, toJson(permissions), OslcMediaType.APPLICATION_JSON_TYPE);
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		LqeUtils.preventCSRF(resource);
		return super.call(resource);
	}

	private static JsonObject toJson(DataGroupPermissions permissions) {
		Objects.requireNonNull(permissions, "Permissions cannot be null");
		JsonObjectBuilder builder = Json.createObjectBuilder();
		if (permissions.getInheritPermissions() != null) {
			builder.add("inheritPermissions", permissions.getInheritPermissions());
		}
		// The arrays must be non-null, since length is read directly. An empty array drops the
		// key; e.g. zero users and two group IDs produce only inheritPermissions, if set, and
		// authorizedUserGroupIDs.
		if (permissions.getAuthorizedUsers().length != 0) {
			JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
			for (User user : permissions.getAuthorizedUsers()) {
				arrayBuilder.add(toJson(user));
			}
			builder.add("authorizedUsers", arrayBuilder);
		}
		if (permissions.getAuthorizedUserGroups().length != 0) {
			JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
			// Groups are sent as plain ID strings, whereas users go as objects built by
			// toJson(User).
			for (String id : permissions.getAuthorizedUserGroups()) {
				arrayBuilder.add(id);
			}
			builder.add("authorizedUserGroupIDs", arrayBuilder);
		}
		return builder.build();
	}

	/**
	 * Each user becomes {"name", "id", "type"}; all three are required, and the identifier is sent
	 * under the key id.
	 */
	private static JsonObject toJson(User user) {
		Objects.requireNonNull(user.getName(), "User name cannot be null");
		Objects.requireNonNull(user.getIdentifier(), "User identifier cannot be null");
		Objects.requireNonNull(user.getUserType(), "User type cannot be null");
		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("name", user.getName());
		builder.add("id", user.getIdentifier());
		builder.add("type", user.getUserType());
		return builder.build();
	}
}
