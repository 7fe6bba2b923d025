/*
 * Wraps the offlineUserAuthToken member of a reply and reports success, the token with its time to
 * live, and any error messages.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

import java.util.List;

public class OfflineUserAuthToken extends JiraObject {

	public static class AuthToken extends JiraObject {
		private AuthToken(JsonObject jsonObject) {
			super(jsonObject);
		}
		
		public String getToken() {
			return getString("token");
		}
		
		public Integer getTimeToLive() {
			return getInteger("ttl");
		}
	}
	
	public class Error extends JiraObject {
		private Error(JsonObject jsonObject) {
			super(jsonObject);
		}
		public String getMessage() {
			return getString("message");
		}
	}
	
	/**
	 * Unwraps the offlineUserAuthToken member first, so the caller passes the outer reply and
	 * every getter reads inside that member.
	 */
	public OfflineUserAuthToken(JsonObject jsonObject) {
		super(jsonObject.getJsonObject("offlineUserAuthToken"));
	}
	
	/**
	 * A missing success value reads as false; getAuthToken returns null and getErrors an empty
	 * list when their members are absent.
	 */
	public boolean isPresent() {
		return getBoolean("success");
	}
	
	public AuthToken getAuthToken() {
		return getJiraObject("authToken", AuthToken::new);
	}
	
	public List<Error> getErrors() {
		return getJiraObjects("errors", Error::new);
	}
	
}
