/*
 * Fetches one project with a JSON GET on the given URI and builds a Project from the returned
 * object.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class GetProject extends GetJiraResourceRequest<Project> {
    public static final String PATH = JiraCloudPaths.GET_PROJECT;

    public GetProject(OslcClient client, URI uri) {
        super(client, uri, Project::new);
    }
}
