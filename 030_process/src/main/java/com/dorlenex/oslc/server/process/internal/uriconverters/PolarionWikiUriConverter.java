/*
 * Reads the project and selected work item id from a wiki fragment, while the URI path serves
 * unchanged as context path.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import java.net.URI;
import java.util.regex.Pattern;

public class PolarionWikiUriConverter extends PolarionUriConverter {

    /**
     * Requires two slash-led parts after /wiki before ?selection=.
     */
    private static final Pattern PATTERN = Pattern.compile("/project/.+/wiki(/.+){2}?\\?selection=.+");


    @Override
    public boolean isConvertible(URI uri) {
        if (uri.getFragment() == null) {
            return false;
        }

        return PATTERN.matcher(uri.getFragment()).matches();
    }

    @Override
    protected String getContextPath(URI uri) {
        return uri.getPath();
    }

    @Override
    protected String getProjectId(URI uri) {
        // Example: /project/P1/wiki/Space/Page?selection=WI-3 gives P1 here and WI-3 below.
        return uri.getFragment().substring("/project/".length()).split("/wiki/")[0];
    }

    @Override
    protected String getWorkitemId(URI uri) {
        return uri.getFragment().split("\\?selection=")[1].split("&")[0];
    }

}
