/*
 * Defines a request for accessible resources, passing AccessibleResource::new to
 * GetJiraResourcesRequest as the factory for results.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.AccessibleResource;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class GetAccessibleResources extends GetJiraResourcesRequest<AccessibleResource>{

	/**
	 * Absolute URL built from API_BASE, not an API-relative path.
	 */
	public static final String PATH = JiraCloudPaths.ACCESSIBLE_RESOURCES;
	
	public GetAccessibleResources(OslcClient client, URI uri) {
		super(client, uri, AccessibleResource::new);
	}
	
	

}
