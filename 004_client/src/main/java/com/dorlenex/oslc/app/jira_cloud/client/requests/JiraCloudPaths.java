/*
 * Holds the endpoint strings used by the request classes. Most are relative paths under the REST
 * API version prefix, while the OAuth and account endpoints are full URLs built from two hosts
 * that system properties can override. Brace placeholders such as {issue} mark segments that must
 * be substituted before a path is used.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

public final class JiraCloudPaths {

	/**
	 * Read once at class load, so setting the property afterwards has no effect; public, unlike
	 * AUTH_BASE.
	 */
	public static final String API_BASE = System.getProperty("jira-cloud.api.host", "https://api.atlassian.com");
	private static final String AUTH_BASE = System.getProperty("jira-cloud.auth.host", "https://auth.atlassian.com");
    /**
     * Relative prefix: the paths built from it carry no host of their own.
     */
    private static final String API = "/rest/api/3";

	// Issue
	static final String CREATE_ISSUE = API + "/issue";
    static final String GET_ISSUE = API + "/issue/{issue}";
    static final String GET_ISSUE_TYPE_SCHEMES = API + "/issuetypescheme";
    static final String GET_ISSUE_TYPE_SCHEME_PROJECT = API + "/issuetypescheme/project";
    static final String SEARCH_ISSUES = API + "/search/jql";

    // Remote links
    static final String CREATE_REMOTE_LINK = API + "/issue/{issue}/remotelink";
    /**
     * Same string as CREATE_REMOTE_LINK; DELETE_REMOTE_LINK extends it with a {link} segment.
     */
    static final String GET_REMOTE_LINKS = API + "/issue/{issue}/remotelink";
    static final String DELETE_REMOTE_LINK = API + "/issue/{issue}/remotelink/{link}";

    // Project
    static final String GET_PROJECT = API + "/project/{project}";
    static final String SEARCH_PROJECTS = API + "/project/search";
    static final String GET_PROJECT_ISSUE_TYPES = API + "/issuetype/project";

    // License
    static final String GET_LICENSE_COUNT = API + "/license/approximateLicenseCount/product/{applicationKey}";

    // User
    static final String GET_USER = API + "/user";
    
    // Version
    static final String GET_VERSION = API + "/version/{version}";
	static final String PERMITTED_PROJECTS = API+"/permissions/project";

	// Search
    static final String SEARCH_VERSIONS = API + "/project/{project}/version";

    // Search
    static final String SEARCH_USERS = API + "/user/search";

    // Current user
    static final String MYSELF = API + "/myself";
    static final String MYPERMISSIONS = API + "/mypermissions";

    // GraphQL
    static final String GRAPHQL = "/graphql";
    
	/**
	 * Unlike the API paths, these four are absolute, joining a host to a path, so they already
	 * name their host.
	 */
	static final String ATLASSIAN_OAUTH_TOKEN = AUTH_BASE + "/oauth/token";
    public static final String USER_AUTHORIZATION_PAGE = AUTH_BASE + "/authorize";
	public static final String ME = API_BASE + "/me";
	public static final String ACCESSIBLE_RESOURCES = API_BASE + "/oauth/token/accessible-resources";
    
    private JiraCloudPaths() {
        // prevent instantiation
    }

}
