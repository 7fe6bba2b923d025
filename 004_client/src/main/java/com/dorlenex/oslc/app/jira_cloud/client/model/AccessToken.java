/*
 * Wraps a token-endpoint JSON reply and reads its access token, lifetime, scope and refresh token
 * by key; a missing string member reads as null.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

public class AccessToken extends JiraObject {

	public AccessToken(JsonObject jsonObject) {
		super(jsonObject);
	}
	
	public String getAccessToken() {
		return getString("access_token");
	}
	
	public int getExpirationTime() {
		return getInteger("expires_in");
	}
	
	public String getScope() {
		return getString("scope");
	}
	
	public String getRefreshToken() {
		return getString("refresh_token");
	}
	
}
