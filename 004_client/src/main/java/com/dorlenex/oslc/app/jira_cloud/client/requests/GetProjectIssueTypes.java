/*
 * Fetches a project's issue types with a JSON GET that returns an array. Each element becomes an
 * IssueType in the resulting list.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.IssueType;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class GetProjectIssueTypes extends GetJiraResourcesRequest<IssueType> {
    public static final String PATH = JiraCloudPaths.GET_PROJECT_ISSUE_TYPES;

    public GetProjectIssueTypes(OslcClient client, URI uri) {
        super(client, uri, IssueType::new);
    }
}
