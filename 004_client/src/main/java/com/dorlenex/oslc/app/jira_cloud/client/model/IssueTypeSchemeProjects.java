/*
 * Pairs an issue type scheme with the ids of the projects linked to it, both read from one JSON
 * object.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import java.util.Collections;
import java.util.List;

/**
 * Model associated with `issuetypescheme` API.
 */
public class IssueTypeSchemeProjects extends JiraNamedObject {

    /**
     * @param issueTypeSchemeObject
     *        the IssueTypeSchemeProjects JSON object (containing the issueTypeScheme and projectIds)
     */
    public IssueTypeSchemeProjects(final JsonObject issueTypeSchemeObject) {
        super(issueTypeSchemeObject);
    }

    public IssueTypeScheme getIssueTypeScheme() {
        // The nested issueTypeScheme object is wrapped as an IssueTypeScheme through
        // getJiraObject.
        return getJiraObject("issueTypeScheme", IssueTypeScheme::new);
    }

    public List<String> getProjectIds() {
        // A raw get is used because projectIds is an array of plain strings; a missing or
        // non-array member yields an empty list.
        final Object value = getJsonObject().get("projectIds");
        if (value instanceof final JsonArray array) {
            // Each element is cast to JsonString, so a non-string element throws
            // ClassCastException; toList returns an unmodifiable list.
            return array.stream().map(JsonString.class::cast).map(JsonString::getString).toList();
        }
        return Collections.emptyList();
    }

}
