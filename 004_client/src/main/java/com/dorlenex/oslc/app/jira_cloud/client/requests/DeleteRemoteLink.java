/*
 * Pairs the remote-link delete path constant with the inherited DeleteResource request, passing
 * the client and URI through unchanged.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.DeleteResource;

import java.net.URI;

public class DeleteRemoteLink extends DeleteResource {
    public static final String PATH = JiraCloudPaths.DELETE_REMOTE_LINK;

    public DeleteRemoteLink(OslcClient client, URI uri) {
        super(client, uri);
    }
}
