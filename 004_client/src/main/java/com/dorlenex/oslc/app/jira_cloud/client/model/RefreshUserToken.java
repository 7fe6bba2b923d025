/*
 * Builds the JSON body for an OAuth refresh-token grant: client_id, client_secret, refresh_token
 * and the fixed grant_type refresh_token, wrapped in a RequestEntity.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

public class RefreshUserToken {

	public static class RequestEntity extends JiraObject {
		private RequestEntity(JsonObject jsonObject) {
			super(jsonObject);
		}
	}

	/**
	 * Checks client, secret and refresh token before any JSON is built. The refresh token comes
	 * first in the argument list, although client_id leads in the body.
	 */
	public static RequestEntity of(String refreshToken, String client, String secret) {
		Strings.requireNonEmpty(client, "client cannot be null");
		Strings.requireNonEmpty(secret, "secret cannot be null");
		Strings.requireNonEmpty(refreshToken, "refreshToken cannot be null");

		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("client_id", client);
		builder.add("client_secret", secret);
		builder.add("refresh_token", refreshToken);
		builder.add("grant_type", "refresh_token");
		return new RequestEntity(builder.build());
	}

	private RefreshUserToken() {
	}
}
