/*
 * Accepts paths that contain /projects/ and end in /issues/{issueId}, and takes the base URI as
 * everything before /projects/.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;

public class JiraProjectIssueUriConverter extends JiraUriConverter {

    private static final String PROJECTS_SEGMENT = "/projects/";
    private static final String ISSUES_SEGMENT = "/issues/";


    @Override
    public boolean isConvertible(URI uri) {
        // Guards the indexOf call below against an empty path.
        if (Strings.isEmpty(uri.getPath())) {
            return false;
        }

        // projectIndex only serves the presence check.
        int projectIndex = uri.getPath().indexOf(PROJECTS_SEGMENT);
        if (projectIndex < 0) {
            return false;
        }

        return pathEndsWithIssueId(uri, ISSUES_SEGMENT);
    }

    @Override
    protected URI getBaseUri(URI uri) {
        // get base URL that is before "*/projects/"
        String url = uri.toString();
        return URI.create(url.substring(0, url.indexOf(PROJECTS_SEGMENT)));
    }

}
