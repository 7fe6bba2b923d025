/*
 * Sends an Issue as a JSON POST to the given URI. The JSON reply is rebuilt as a new Issue and
 * wrapped in a ResourceResponse.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class CreateIssue extends PostJiraResourceRequest<Issue, Issue> {
    public static final String PATH = JiraCloudPaths.CREATE_ISSUE;

    public CreateIssue(OslcClient client, URI uri, Issue issue) {
        super(client, uri, issue, Issue::new);
    }
}
