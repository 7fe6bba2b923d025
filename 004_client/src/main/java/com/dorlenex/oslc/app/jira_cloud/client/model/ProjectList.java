/*
 * Wraps a reply holding a projects array; each call converts every element to a Project and gives
 * an empty list when the array is missing.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

import java.util.List;

public class ProjectList extends JiraObject {

	public ProjectList(JsonObject projectListObject) {
		super(projectListObject);
	}

	public List<Project> getProjects() {
		return getJiraObjects("projects", Project::new);
	}


}
