package com.dorlenex.oslc.app.jazz.internal.lqe.requests;

import com.dorlenex.oslc.app.jazz.lqe.model.DataGroup;
import com.dorlenex.oslc.app.jazz.lqe.model.DataGroupPermissions;
import com.dorlenex.oslc.app.jazz.lqe.model.User;
import com.dorlenex.oslc.app.jazz.lqe.model.UserGroup;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientRuntimeException;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;

import lombok.SneakyThrows;

/**
 * Transformation function turning LQE JSON responses to result objects.
 * 
 * @param <R> result type
 */
public abstract class LqeResponseBuilder<R> implements Function<ClientResponse, R> {

	/**
	 * URI used to resolve relative URIs read from LQE responses.
	 */
	private final URI baseUri;

	/**
	 * Creates a new instance.
	 * 
	 * @param baseUri URI used to resolve relative URIs read from LQE responses.
	 */
	protected LqeResponseBuilder(URI baseUri) {
		// Only scheme, host and port of this URI are ever used; its path and query are ignored.
		this.baseUri = baseUri;
	}

	/**
	 * Lombok's SneakyThrows lets checked exceptions from reading the entity pass through
	 * undeclared.
	 */
	@Override
	@SneakyThrows
	public final R apply(ClientResponse response) {
		try {
			InputStream entity = response.getEntity(InputStream.class);
			// The reader is closed whether build succeeds or throws.
			try (JsonReader reader = Json.createReader(entity)) {
				// A body whose top level is not a JSON object fails here with a JsonException.
				return build(reader.readObject());
			}
		} catch (JsonException e) {
			throw new ClientRuntimeException(e);
		}
	}

	/**
	 * {@link #apply(ClientResponse)} calls this method once JSON response content has been parsed.
	 * 
	 * @param json JSON response content
	 * 
	 * @return result built from the JSON content
	 */
	protected abstract R build(JsonObject json);

	/**
	 * To be used by subclasses in {@link #build(JsonObject)}.
	 * 
	 * @param json JSON response content parsed above
	 * 
	 * @return complete and valid {@link UserGroup}
	 */
	protected final UserGroup buildUserGroup(JsonObject json) {
		UserGroup result = new UserGroup();
		// Missing or non-string fields become null, and readOnly becomes false, so a partial entry
		// still yields a group.
		result.setAbout(getAbout(json.getString("_href", null)));
		result.setIdentifier(json.getString("id", null));
		result.setName(json.getString("name", null));
		result.setDescription(json.getString("description", null));
		result.setGroupType(json.getString("type", null));
		result.setReadOnly(json.getBoolean("readOnly", false));
		return result;
	}

	/**
	 * To be used by subclasses in {@link #build(JsonObject)}.
	 * 
	 * @param json JSON response content parsed above
	 * 
	 * @return user groups
	 */
	protected final Collection<UserGroup> buildUserGroups(JsonObject json) {
		Collection<UserGroup> result = new ArrayList<>();

		// A missing "collection" gives an empty list, never null; an element that is not an object
		// fails the cast.
		JsonArray collection = json.getJsonArray("collection");
		if (collection != null) {
			for (int i = 0; i < collection.size(); i++) {
				JsonObject group = collection.getJsonObject(i);
				result.add(buildUserGroup(group));
			}
		}
		return result;
	}

	/**
	 * To be used by subclasses in {@link #build(JsonObject)}.
	 * 
	 * @param json JSON response content parsed above
	 * 
	 * @return user
	 */
	protected final User buildUser(JsonObject json) {
		User result = new User();
		result.setAbout(getAbout(json.getString("_href", null)));
		result.setIdentifier(json.getString("id", null));
		result.setName(json.getString("name", null));
		result.setDescription(json.getString("description", null));
		result.setUserType(json.getString("type", null));
		return result;
	}

	/**
	 * To be used by subclasses in {@link #build(JsonObject)}.
	 * 
	 * @param json JSON response content parsed above
	 * 
	 * @return users
	 */
	protected final Collection<User> buildUsers(JsonObject json) {
		Collection<User> result = new ArrayList<>();

		JsonArray collection = json.getJsonArray("collection");
		if (collection != null) {
			for (int i = 0; i < collection.size(); i++) {
				JsonObject group = collection.getJsonObject(i);
				result.add(buildUser(group));
			}
		}
		return result;
	}

	/**
	 * To be used by subclasses in {@link #build(JsonObject)}.
	 * 
	 * @param json JSON response content parsed above
	 * 
	 * @return data group
	 */
	protected final DataGroup buildDataGroup(JsonObject json) {
		DataGroup result = new DataGroup();
		// Unlike other fields, both hrefs are required: getString without a default throws if the
		// key is missing. group-href is used as is, while permissions-href is resolved against the
		// base URI.
		result.setAbout(URI.create(json.getString("group-href")));
		result.setName(json.getString("label", null));
		result.setGroupType(json.getString("type", null));

		// Permissions are read from the same JSON object as the group itself.
		DataGroupPermissions permissions = buildDataGroupPermissions(json);
		permissions.setAbout(getAbout(json.getString("permissions-href")));
		result.setPermissions(permissions);

		return result;
	}

	/**
	 * To be used by subclasses in {@link #build(JsonObject)}.
	 * 
	 * @param json JSON response content parsed above
	 * 
	 * @return data group permissions
	 */
	protected final DataGroupPermissions buildDataGroupPermissions(JsonObject json) {
		DataGroupPermissions permissions = new DataGroupPermissions();
		permissions.setInheritPermissions(json.getBoolean("inheritPermissions", false));
		buildDataGroupAuthorizedUsers(json, permissions);
		buildDataGroupAuthorizedUserGroups(json, permissions);
		return permissions;
	}

	private void buildDataGroupAuthorizedUsers(JsonObject json, DataGroupPermissions permissions) {
		JsonArray collection = json.getJsonArray("authorizedUsers");
		if (collection != null) {
			for (int i = 0; i < collection.size(); i++) {
				JsonObject group = collection.getJsonObject(i);
				permissions.addAuthorizedUser(buildUser(group));
			}
		}
	}

	private void buildDataGroupAuthorizedUserGroups(JsonObject json, DataGroupPermissions permissions) {
		// Groups are kept by id only; an element that is not a string fails here.
		JsonArray collection = json.getJsonArray("authorizedUserGroupIDs");
		if (collection != null) {
			for (int i = 0; i < collection.size(); i++) {
				String id = collection.getString(i);
				permissions.addAuthorizedUserGroup(id);
			}
		}
	}

	private URI getAbout(String href) {
		if (href == null) {
			return null;
		}
		try {
			return new URI(this.baseUri.getScheme(), null, this.baseUri.getHost(), this.baseUri.getPort(), href, null, null);
		} catch (URISyntaxException e) {
			throw new ClientRuntimeException(e);
		}
	}

}
