/*
 * Pages through a project's Jira versions, taking Version values from each response's "values"
 * property.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.Version;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.core.util.Uris;

import java.net.URI;

public class SearchVersions extends GetPageRequest<Version> {

    /**
     * Pagesize used when paginating request to collect all values of a resource.
     */
    public static final int COLLECT_ALL_PAGESIZE = 1000;

    /**
     * The {project} placeholder must be filled in by the caller before the URI reaches the
     * constructor.
     */
    public static final String PATH = "/rest/api/3/project/{project}/version";

    public SearchVersions(OslcClient client, URI uri, int pagesize) {
        // Only the first request adds maxResults and orderBy=-sequence (descending sequence); with
        // COLLECT_ALL_PAGESIZE a page holds up to 1000 versions.
        super(client, Uris.builder(uri)
                .queryParam("maxResults", pagesize)
                .queryParam("orderBy", "-sequence")
                .build(), "values", Version::new);
    }

    /**
     * Uses the URI unchanged, so query parameters already present in a next-page URI are not added
     * a second time.
     */
    private SearchVersions(OslcClient client, URI uri) {
        super(client, uri, "values", Version::new);
    }

    @Override
    protected GetPageRequest<Version> createNextPageRequest(OslcClient client, URI uri) {
        return new SearchVersions(client, uri);
    }
}
