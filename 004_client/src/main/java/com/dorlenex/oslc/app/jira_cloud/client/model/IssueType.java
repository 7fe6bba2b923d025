/*
 * Wraps one issue-type JSON object and reads its description, icon URL and subtask flag through
 * getters inherited from JiraNamedObject.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

/**
 * Issue type.
 */
public class IssueType extends JiraNamedObject {

    /**
     * @param issueTypeObject
     *        the IssueType JSON object
     */
    public IssueType(final JsonObject issueTypeObject) {
        super(issueTypeObject);
    }

    public String getDescription() {
        return getString("description");
    }

    public String getIconUrl() {
        return getString("iconUrl");
    }

    public boolean isSubtask() {
        return getBoolean("subtask");
    }

}
