/*
 * Matches web UI work item links, taking the prefix from the path and the id from the fragment.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import com.dorlenex.oslc.core.util.Uris;

import java.net.URI;

public class EWMWebUriConverter extends EWMUriConverter {

    @Override
    public boolean isConvertible(URI uri) {
        if (uri.getPath() == null || uri.getFragment() == null) {
            return false;
        }

        if (uri.getPath().contains("/web/projects/")
                && uri.getFragment().contains("action=com.ibm.team.workitem.viewWorkItem&id=")) {
            return true;
        }

        return false;
    }

    @Override
    protected String getPathPrefix(String path) {
        // Keeps the trailing slash, e.g. /ccm/web/projects/P gives /ccm/.
        return path.substring(0, path.indexOf("web/projects/"));
    }

    @Override
    protected String getWorkitemId(URI uri) {
        // The id sits in the fragment, not the query, so the URI passes through
        // normalizeQueryParams first; null is returned when no id is found.
        return Uris.getQueryParam(UriConverter.normalizeQueryParams(uri), "id").orElse(null);
    }

}
