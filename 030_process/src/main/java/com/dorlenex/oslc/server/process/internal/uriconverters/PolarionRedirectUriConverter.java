/*
 * Handles links of the form {context}/redirect/project/{project}/workitem with an id query
 * parameter, drawing the context path and project from the path and the work item id from the
 * query.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import com.dorlenex.oslc.core.util.Uris;

import java.net.URI;

public class PolarionRedirectUriConverter extends PolarionUriConverter {

    private static final String REDIRECT_PROJECT_SEGMENT = "/redirect/project/";
    private static final String WORK_ITEM_SEGMENT = "/workitem";
    private static final String ID_QUERY_NAME = "id";


    @Override
    public boolean isConvertible(URI uri) {
        return containsProjectAndWorkItem(uri, REDIRECT_PROJECT_SEGMENT, WORK_ITEM_SEGMENT, ID_QUERY_NAME);
    }

    @Override
    protected String getContextPath(URI uri) {
        // Example: /polarion/redirect/project/P1/workitem?id=WI-5 gives context /polarion/,
        // project P1 and id WI-5.
        return uri.getPath().substring(0, uri.getPath().indexOf(REDIRECT_PROJECT_SEGMENT) + 1);
    }

    @Override
    protected String getProjectId(URI uri) {
        String path = uri.getPath();
        int projectEnd = path.indexOf(REDIRECT_PROJECT_SEGMENT) + REDIRECT_PROJECT_SEGMENT.length();
        // WORK_ITEM_SEGMENT has no trailing slash, so the first /workitem in the path ends the
        // project id.
        return path.substring(projectEnd, path.indexOf(WORK_ITEM_SEGMENT));
    }

    @Override
    protected String getWorkitemId(URI uri) {
        return Uris.getQueryParam(uri, ID_QUERY_NAME).orElse(null);
    }

}
