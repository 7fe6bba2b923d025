/*
 * Fetches the current user with a JSON GET on the given URI and builds a User from the returned
 * object.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.User;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class GetMyself extends GetJiraResourceRequest<User> {
    public static final String PATH = JiraCloudPaths.MYSELF;

    public GetMyself(OslcClient client, URI uri) {
        super(client, uri, User::new);
    }
}
