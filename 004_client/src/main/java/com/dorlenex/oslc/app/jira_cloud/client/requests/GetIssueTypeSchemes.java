/*
 * Requests issue type schemes page by page, giving the parent "values" as the key holding each
 * page's items and chaining further pages through createNextPageRequest.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.IssueTypeScheme;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

/**
 * A request to get all issue type schemes
 * Server API: GET "/rest/api/3/issuetypescheme"
 */
public class GetIssueTypeSchemes extends GetPageRequest<IssueTypeScheme> {

	public static final String PATH = JiraCloudPaths.GET_ISSUE_TYPE_SCHEMES;

	public GetIssueTypeSchemes(OslcClient client, URI uri) {
		super(client, uri, "values", IssueTypeScheme::new);
    }
	/**
	 * Each next page reuses this class with the given href, so it keeps the same key and factory.
	 */
	protected GetPageRequest<IssueTypeScheme> createNextPageRequest(OslcClient client, URI href) {
		return new GetIssueTypeSchemes(client, href);
	}
}
