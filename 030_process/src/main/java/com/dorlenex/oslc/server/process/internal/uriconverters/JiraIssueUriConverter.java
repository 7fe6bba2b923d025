/*
 * Accepts Jira paths ending in /browse/{issueId} and takes the base URI as everything before
 * /browse/.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import java.net.URI;

public class JiraIssueUriConverter extends JiraUriConverter {

    private static final String BROWSE_SEGMENT = "/browse/";


    @Override
    public boolean isConvertible(URI uri) {
        return pathEndsWithIssueId(uri, BROWSE_SEGMENT);
    }

    @Override
    protected URI getBaseUri(URI uri) {
        // get base URL that is before "*/browse/"
        String url = uri.toString();
        return URI.create(url.substring(0, url.indexOf(BROWSE_SEGMENT)));
    }

}
