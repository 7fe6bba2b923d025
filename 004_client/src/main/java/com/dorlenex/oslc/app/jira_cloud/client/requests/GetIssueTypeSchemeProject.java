package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.IssueTypeSchemeProjects;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

/**
 * A request to get posible issue type schemes for project Id.
 * Server API: GET "/rest/api/3/issuetypescheme/project"
 */
public class GetIssueTypeSchemeProject extends GetPageRequest<IssueTypeSchemeProjects> {

	public static final String PATH = JiraCloudPaths.GET_ISSUE_TYPE_SCHEME_PROJECT;

	public GetIssueTypeSchemeProject(OslcClient client, URI uri) {
		// Page items are read from the "values" member of each response.
		super(client, uri, "values", IssueTypeSchemeProjects::new);
    }
	/**
	 * Each later page is fetched by a new request of this same type on the href the paging
	 * supplies.
	 */
	protected GetPageRequest<IssueTypeSchemeProjects> createNextPageRequest(OslcClient client, URI href) {
		return new GetIssueTypeSchemeProject(client, href);
	}
}
