/*
 * Fetches the license count with a JSON GET on the given URI and builds a LicenseCount from the
 * returned JSON object.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.LicenseCount;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class GetLicenseCount extends GetJiraResourceRequest<LicenseCount> {
    public static final String PATH = JiraCloudPaths.GET_LICENSE_COUNT;

    public GetLicenseCount(OslcClient client, URI uri) {
        super(client, uri, LicenseCount::new);
    }
}
