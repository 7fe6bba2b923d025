/*
 * Wraps an issue type scheme JSON object whose issueTypes and projects members are paged objects.
 * Each list getter unwraps the page's values list, and returns an empty list when getJiraObject
 * gives null.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Model associated with `issuetypescheme` API.
 */
public class IssueTypeScheme extends JiraNamedObject {

    /**
     * @param issueTypeSchemeObject
     *        the IssueTypeScheme JSON object (containing the issueTypes, projects, ...)
     */
    public IssueTypeScheme(final JsonObject issueTypeSchemeObject) {
        super(issueTypeSchemeObject);
    }

    /**
     * Optional.ofNullable turns a null result from getString into an empty Optional rather than
     * handing null to callers.
     */
    public Optional<String> getDefaultIssueTypeId() {
        return Optional.ofNullable(getString("defaultIssueTypeId"));
    }

    public List<IssueType> getIssueTypes() {
        // The page reads its items from the "values" member and maps each through IssueType::new;
        // the second Page argument is passed as null.
        final Page<IssueType> issueTypesPage = getJiraObject("issueTypes", object -> new Page<>(object, null, "values", IssueType::new));
        return issueTypesPage == null ? Collections.emptyList() : issueTypesPage.getValues();
    }

    public List<Project> getProjects() {
        final Page<Project> projectsPage = getJiraObject("projects", object -> new Page<>(object, null, "values", Project::new));
        return projectsPage == null ? Collections.emptyList() : projectsPage.getValues();
    }

}
