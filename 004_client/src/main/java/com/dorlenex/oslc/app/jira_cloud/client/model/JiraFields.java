package com.dorlenex.oslc.app.jira_cloud.client.model;

/**
 * Fields used with Jira API.
 */
public class JiraFields {

    /**
     * Jira field for multiple affects version.
     */
    public static final String AFFECTS_VERSIONS = "versions";

    /**
     * Jira field for created date.
     */
    public static final String CREATED = "created";

    /**
     * Jira field for multiple fix version.
     */
    public static final String FIX_VERSIONS = "fixVersions";

    /**
     * Jira field for status.
     */
    public static final String STATUS = "status";
    /**
     * Jira field for issue key.
     */
    public static final String ISSUE_KEY = "key";

    /**
     * Jira field for issue type.
     */
    public static final String ISSUE_TYPE = "issuetype";

    /**
     * Jira field for project.
     */
    public static final String PROJECT = "project";

    /**
     * Jira field for reporter.
     */
    public static final String REPORTER = "reporter";

    /**
     * Jira field for summary.
     */
    public static final String SUMMARY = "summary";

    /**
     * Jira field for updated date.
     */
    public static final String UPDATED = "updated";

    /**
     * Constants only. Every value here is all letters, so each one is accepted by Jql.field;
     * FIX_VERSIONS and AFFECTS_VERSIONS are renamed there to their JQL labels.
     */
    private JiraFields() {
    }

}
