/*
 * Fetches one version with a JSON GET on the given URI and builds a Version from the returned
 * object.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.Version;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class GetVersion extends GetJiraResourceRequest<Version> {
    public static final String PATH = JiraCloudPaths.GET_VERSION;

    public GetVersion(OslcClient client, URI uri) {
        super(client, uri, Version::new);
    }
}
