package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

/**
 * The "application" of a remote link: the type identifies the linking application, the name is its label.
 */
public class RemoteLinkApplication extends JiraObject {

	RemoteLinkApplication(JsonObject jsonObject) {
		super(jsonObject);
	}

	public String getType() {
		return getString("type");
	}

	public String getName() {
		return getString("name");
	}

}
