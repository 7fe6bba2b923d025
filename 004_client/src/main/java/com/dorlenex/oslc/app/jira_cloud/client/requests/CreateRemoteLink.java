/*
 * Sends a RemoteLink as a JSON POST and reads the reply back as a RemoteLink. A link that lacks an
 * application or an object is rejected when the request is built.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.RemoteLink;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;
import java.util.Objects;

public class CreateRemoteLink extends PostJiraResourceRequest<RemoteLink, RemoteLink> {
    public static final String PATH = JiraCloudPaths.CREATE_REMOTE_LINK;

    public CreateRemoteLink(OslcClient client, URI uri, RemoteLink remoteLink) {
        super(client, uri, remoteLink, RemoteLink::new);
        // These checks run after super, so a null remoteLink is first caught by the parent's
        // "entity must not be null" check before it is dereferenced here.
        Objects.requireNonNull(remoteLink.getApplication(), "link.getApplication() must not be null");
        Objects.requireNonNull(remoteLink.getObject(), "link.getObject() must not be null");
    }
}
