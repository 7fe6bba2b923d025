package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

/**
 * The "object" of a remote link: the URL of the linked resource and its title.
 */
public class RemoteLinkObject extends JiraObject {

	RemoteLinkObject(JsonObject jsonObject) {
		super(jsonObject);
	}

	public String getUrl() {
		return getString("url");
	}

	public String getTitle() {
		return getString("title");
	}

}
