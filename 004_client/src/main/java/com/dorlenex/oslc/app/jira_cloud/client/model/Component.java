/*
 * Wraps a component JSON object, exposing only the inherited id, self link and name.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

public class Component extends JiraNamedObject {

	Component(JsonObject jsonObject) {
		super(jsonObject);
	}
	
}
