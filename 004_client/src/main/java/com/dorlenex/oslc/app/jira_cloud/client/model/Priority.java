/*
 * Wraps a priority JSON object with only the inherited id, self link and name.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

public class Priority extends JiraNamedObject {

	Priority(JsonObject jsonObject) {
		super(jsonObject);
	}

}
