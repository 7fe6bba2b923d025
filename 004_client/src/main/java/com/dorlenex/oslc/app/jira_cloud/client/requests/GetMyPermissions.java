/*
 * Fetches the caller's permissions with a JSON GET on the given URI and builds a Permissions
 * object from the returned JSON.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.Permissions;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class GetMyPermissions extends GetJiraResourceRequest<Permissions> {
    public static final String PATH = JiraCloudPaths.MYPERMISSIONS;

    public GetMyPermissions(OslcClient client, URI uri) {
        super(client, uri, Permissions::new);
    }
}
