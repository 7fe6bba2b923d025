/*
 * Replaces a user group's member list with a JSON PUT whose body is an array of user objects. The
 * ETag, array and media type are handed to the inherited PutResource, and call applies preventCSRF
 * first.
 */
package com.dorlenex.oslc.app.jazz.lqe.requests;

import com.dorlenex.oslc.app.jazz.internal.lqe.requests.LqeUtils;
import com.dorlenex.oslc.app.jazz.lqe.model.User;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.PutResource;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

import java.net.URI;
import java.util.Collection;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

public class UpdateUserGroupMembers extends PutResource<JsonArray, Void> {

	public UpdateUserGroupMembers(OslcClient client, URI uri, String eTag, Collection<User> users) {
		super(client, uri, eTag, toJson(users), OslcMediaType.APPLICATION_JSON_TYPE);
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		LqeUtils.preventCSRF(resource);
		return super.call(resource);
	}

	/**
	 * Users become {name, id, type} objects in the collection's iteration order. An empty
	 * collection sends [], and a user missing any of the three fields aborts construction with
	 * NullPointerException.
	 */
	private static JsonArray toJson(Collection<User> users) {
		JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
		for (User user : users) {
			Objects.requireNonNull(user.getName(), "User name cannot be null");
			Objects.requireNonNull(user.getIdentifier(), "User identifier cannot be null");
			Objects.requireNonNull(user.getUserType(), "User type cannot be null");
			JsonObjectBuilder builder = Json.createObjectBuilder();
			builder.add("name", user.getName());
			builder.add("id", user.getIdentifier());
			builder.add("type", user.getUserType());
			arrayBuilder.add(builder.build());
		}
		return arrayBuilder.build();
	}
}
