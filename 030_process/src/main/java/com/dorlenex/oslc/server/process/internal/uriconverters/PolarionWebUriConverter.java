/*
 * Reads the project and work item id from a fragment like /project/{project}/workitem?id={id},
 * while the URI path serves unchanged as context path.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import java.net.URI;
import java.util.regex.Pattern;

public class PolarionWebUriConverter extends PolarionUriConverter {

    private static final Pattern PATTERN = Pattern.compile("/project/.*/workitem\\?id=.+");


    @Override
    public boolean isConvertible(URI uri) {
        if (uri.getFragment() == null) {
            return false;
        }

        // The whole fragment must match.
        return PATTERN.matcher(uri.getFragment()).matches();
    }

    @Override
    protected String getContextPath(URI uri) {
        return uri.getPath();
    }

    @Override
    protected String getProjectId(URI uri) {
        // Example: fragment /project/P1/workitem?id=WI-7&x=1 gives project P1 here and id WI-7
        // below, dropping any later parameters.
        return uri.getFragment().substring("/project/".length()).split("/workitem\\?id=")[0];
    }

    @Override
    protected String getWorkitemId(URI uri) {
        return uri.getFragment().split("/workitem\\?id=")[1].split("&")[0];
    }

}
