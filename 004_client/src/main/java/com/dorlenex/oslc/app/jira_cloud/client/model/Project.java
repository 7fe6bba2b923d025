/*
 * Wraps a project JSON object and exposes its key, description, style, visibility and archived or
 * deleted flags, plus its issue types.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

import java.util.List;

/**
 * Jira project.
 */
public class Project extends JiraNamedObject {

    /**
     * Creates a Project instance from provided project JSON object.
     * 
     * @param projectObject the JSON object
     */
    public Project(final JsonObject projectObject) {
        super(projectObject);
    }

    public String getKey() {
        return getString("key");
    }

    public String getDescription() {
        return getString("description");
    }

    public boolean isPrivate() {
        return getBoolean("isPrivate");
    }

    public boolean isArchived() {
        return getBoolean("archived");
    }

    public boolean isDeleted() {
        return getBoolean("deleted");
    }

    public String getStyle() {
        return getString("style");
    }

    public List<IssueType> getIssueTypes() {
        // Each element of the issueTypes array becomes an IssueType through the constructor
        // reference passed to getJiraObjects.
        return getJiraObjects("issueTypes", IssueType::new);
    }

}
