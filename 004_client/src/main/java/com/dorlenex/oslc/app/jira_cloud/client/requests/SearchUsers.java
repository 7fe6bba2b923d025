/*
 * Requests the Jira user search endpoint and converts each returned JSON object into a User.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.User;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class SearchUsers extends GetJiraResourcesRequest<User> {

    public static final String PATH = "/rest/api/3/user/search";

    public SearchUsers(OslcClient client, URI uri) {
        super(client, uri, User::new);
    }
}
