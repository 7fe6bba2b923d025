/*
 * Fetches the remote links at the given URI as a JSON array and converts each element into a
 * RemoteLink.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.RemoteLink;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class GetRemoteLinks extends GetJiraResourcesRequest<RemoteLink> {
    public static final String PATH = JiraCloudPaths.GET_REMOTE_LINKS;

    public GetRemoteLinks(OslcClient client, URI uri) {
        super(client, uri, RemoteLink::new);
    }
}
