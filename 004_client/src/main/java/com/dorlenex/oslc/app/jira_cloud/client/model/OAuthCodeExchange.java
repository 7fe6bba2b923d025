/*
 * Builds the JSON body for exchanging an OAuth authorization code for tokens. The of method checks
 * its four inputs, then writes client_id, client_secret, code, redirect_uri and the fixed
 * grant_type authorization_code into a RequestEntity.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

public class OAuthCodeExchange {

	public static class RequestEntity extends JiraObject {
		private RequestEntity(JsonObject jsonObject) {
			super(jsonObject);
		}
	}

	/**
	 * OAuth 2.0 requires the callback to match the redirect URI used when the code was issued; all
	 * checks run before any JSON is built.
	 */
	public static RequestEntity of(String code, String client, String secret, String callback) {
		Strings.requireNonEmpty(callback, "callback cannot be null");
		Strings.requireNonEmpty(client, "client cannot be null");
		Strings.requireNonEmpty(secret, "secret cannot be null");
		Strings.requireNonEmpty(code, "code cannot be null");

		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("client_id", client);
		builder.add("client_secret", secret);
		builder.add("code", code);
		builder.add("redirect_uri", callback);
		builder.add("grant_type", "authorization_code");
		return new RequestEntity(builder.build());
	}

	private OAuthCodeExchange() {
	}
}
