/*
 * Adds a name getter to identified objects; name is null when the member is missing or not a
 * string.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

public abstract class JiraNamedObject extends JiraIdentifiedObject {

	JiraNamedObject(JsonObject jsonObject) {
		super(jsonObject);
	}

	public String getName() {
		return getString("name");
	}

}
