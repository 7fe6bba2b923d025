// Stand-in for the Windchill host class com.infoengine.util.Url.
package com.infoengine.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** URL helpers of the host. */
public final class Url {

    private Url() {
    }

    /** Decodes %XX escapes (UTF-8); a '+' stays a '+'. */
    public static String decodeUrl(String url) {
        if (url == null) {
            return null;
        }
        return URLDecoder.decode(url.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
