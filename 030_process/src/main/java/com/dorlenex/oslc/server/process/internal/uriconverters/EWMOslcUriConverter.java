/*
 * Matches paths ending in /oslc/workitems/{digits}; the overrides split such a path into its
 * prefix and its trailing id.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import java.net.URI;
import java.util.regex.Pattern;

public class EWMOslcUriConverter extends EWMUriConverter {

    /**
     * matches() tests the whole path, so a trailing slash or any extra segment after the digits
     * rejects the URI.
     */
    private static final Pattern PATTERN = Pattern.compile(".*/oslc/workitems/\\d+");


    @Override
    public boolean isConvertible(URI uri) {
        if (uri.getPath() == null) {
            return false;
        }

        // match pattern
        return PATTERN.matcher(uri.getPath()).matches();
    }

    @Override
    protected String getPathPrefix(String path) {
        // Keeps the slash before oslc, e.g. /ccm/oslc/workitems/42 gives /ccm/ here and id 42
        // below.
        return path.substring(0, path.indexOf("oslc/workitems"));
    }

    @Override
    protected String getWorkitemId(URI uri) {
        String path = uri.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

}
