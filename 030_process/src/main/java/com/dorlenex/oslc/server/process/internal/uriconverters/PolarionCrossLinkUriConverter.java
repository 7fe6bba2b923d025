/*
 * Handles links of the form {context}/redirect/project/{project}/wiki/... with a selection query
 * parameter, drawing the context path and project from the path and the work item id from the
 * query.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import com.dorlenex.oslc.core.util.Uris;

import java.net.URI;

public class PolarionCrossLinkUriConverter extends PolarionUriConverter {

    private static final String REDIRECT_PROJECT_SEGMENT = "/redirect/project/";
    private static final String WIKI_SEGMENT = "/wiki/";
    private static final String SELECTION_QUERY_NAME = "selection";


    @Override
    public boolean isConvertible(URI uri) {
        return containsProjectAndWorkItem(uri, REDIRECT_PROJECT_SEGMENT, WIKI_SEGMENT, SELECTION_QUERY_NAME);
    }

    @Override
    protected String getContextPath(URI uri) {
        // Keeps the slash before redirect, e.g. /polarion/redirect/project/P1/wiki/X gives
        // /polarion/.
        return uri.getPath().substring(0, uri.getPath().indexOf(REDIRECT_PROJECT_SEGMENT) + 1);
    }

    @Override
    protected String getProjectId(URI uri) {
        String path = uri.getPath();
        int projectEnd = path.indexOf(REDIRECT_PROJECT_SEGMENT) + REDIRECT_PROJECT_SEGMENT.length();
        // Takes the text between the two segments, P1 in that example, and needs /wiki/ to come
        // after the project.
        return path.substring(projectEnd, path.indexOf(WIKI_SEGMENT));
    }

    @Override
    protected String getWorkitemId(URI uri) {
        // Null when selection is absent.
        return Uris.getQueryParam(uri, SELECTION_QUERY_NAME).orElse(null);
    }

}
