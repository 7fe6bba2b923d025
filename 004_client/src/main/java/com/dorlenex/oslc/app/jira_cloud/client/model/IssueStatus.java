/*
 * Wraps an issue status JSON object and reads its nested statusCategory, returning null when that
 * member is missing or not an object.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

public class IssueStatus extends JiraNamedObject {

	IssueStatus(JsonObject jsonObject) {
		super(jsonObject);
	}
	
	public StatusCategory getStatusCategory() {
		return getJiraObject("statusCategory", StatusCategory::new);
	}

}
