/*
 * Fetches one issue with a JSON GET on the given URI and builds an Issue from the JSON object it
 * returns.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class GetIssue extends GetJiraResourceRequest<Issue> {
    public static final String PATH = JiraCloudPaths.GET_ISSUE;

    public GetIssue(OslcClient client, URI uri) {
        super(client, uri, Issue::new);
    }
}
