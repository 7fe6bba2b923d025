/*
 * Builds a JSON body from a UserGroup and sends it through the inherited POST request, with
 * LqeUtils.preventCSRF applied to the resource first. The body is built once, inside the super
 * constructor call, so a null group, name or type throws NullPointerException while the request is
 * being constructed.
 */
package com.dorlenex.oslc.app.jazz.lqe.requests;

import com.dorlenex.oslc.app.jazz.internal.lqe.requests.LqeUtils;
import com.dorlenex.oslc.app.jazz.lqe.model.UserGroup;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.PostResource;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.net.URI;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

public class CreateUserGroup extends PostResource<JsonObject, Void> {

	public CreateUserGroup(OslcClient client, URI uri, UserGroup group) {
		super(client, uri, toJson(group), OslcMediaType.APPLICATION_JSON_TYPE);
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		// Runs before the parent call so that whatever preventCSRF sets on the resource is already
		// in place when the inherited call handles it.
		LqeUtils.preventCSRF(resource);
		return super.call(resource);
	}

	private static JsonObject toJson(UserGroup group) {
		Objects.requireNonNull(group, "Group cannot be null");
		Objects.requireNonNull(group.getName(), "Group name cannot be null");
		Objects.requireNonNull(group.getGroupType(), "Group type cannot be null");
		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("name", group.getName());
		// Description is optional: when null the key is left out rather than sent as JSON null,
		// e.g. a group with name and type only gives {"name":…, "type":…}.
		if (group.getDescription() != null) {
			builder.add("description", group.getDescription());
		}
		builder.add("type", group.getGroupType());
		return builder.build();
	}
}
