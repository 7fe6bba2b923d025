/*
 * Pages through Jira project search: each page's Project values are read from the "values"
 * property of the response.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class SearchProjects extends GetPageRequest<Project> {

    /**
     * Maximum value for the maxResults param.
     */
    public static final int MAX_PAGESIZE = 100;

    /**
     * Relative path, unlike the URI the constructor takes, which callers build themselves.
     */
    public static final String PATH = "/rest/api/3/project/search";

    public SearchProjects(OslcClient client, URI uri) {
        super(client, uri, "values", Project::new);
    }

    /**
     * Builds the request for a following page from its URI, keeping this subclass and its "values"
     * property and Project conversion.
     */
    @Override
    protected GetPageRequest<Project> createNextPageRequest(OslcClient client, URI uri) {
        return new SearchProjects(client, uri);
    }
}
