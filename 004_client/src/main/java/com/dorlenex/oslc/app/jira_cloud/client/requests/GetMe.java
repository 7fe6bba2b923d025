/*
 * Fetches one resource from the absolute ME URL, building it with the Me constructor through
 * GetJiraResourceRequest.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.Me;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class GetMe extends GetJiraResourceRequest<Me>{

	public static final String PATH = JiraCloudPaths.ME;
	
	public GetMe(OslcClient client, URI uri) {
		super(client, uri, Me::new);
	}
	
	

}
