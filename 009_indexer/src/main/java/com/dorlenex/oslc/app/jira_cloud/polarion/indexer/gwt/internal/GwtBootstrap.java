package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extraction of the permutation strong name and of the serialization policy hashes from the static
 * assets served by the GWT module.
 * <p>
 * The permutation script, named by a strong name visible in the bootstrap script, carries the
 * serialization policy hash of each GWT service of the module. A request made without an
 * authenticated session receives the login page with HTTP 200 instead of the script, which is
 * why the extraction reports the failure rather than returning null.
 */
public final class GwtBootstrap {

    /**
     * A strong name is exactly 32 uppercase hex digits standing as a whole word, so a longer hex
     * run does not match. Only the first match in the script is used.
     */
    private static final Pattern STRONG_NAME = Pattern.compile("\\b[0-9A-F]{32}\\b");

    private GwtBootstrap() {
    }

    /** The first permutation strong name found in the bootstrap script. */
    public static String firstPermutation(String nocacheJs) throws IOException {
        Matcher matcher = STRONG_NAME.matcher(nocacheJs);
        // A login page served instead of the script contains no such word and ends up here.
        if (!matcher.find()) {
            throw new IOException("No GWT permutation found in the bootstrap script. A request made without a session returns the login page with HTTP 200.");
        }
        return matcher.group();
    }

    /** The serialization policy hash of one GWT service in the permutation script. */
    public static String policyHash(String permutationJs, String serviceName) throws IOException {
        // The service name is quoted so that its dots match literally. The hash is the
        // 32-hex-digit string quoted right after the quoted name.
        Pattern pattern = Pattern.compile("'" + Pattern.quote(serviceName) + "','([0-9A-F]{32})'");
        Matcher matcher = pattern.matcher(permutationJs);
        if (!matcher.find()) {
            throw new IOException(
                    "No serialization policy found for service " + serviceName + " in the GWT permutation script. This Polarion version may not be supported.");
        }
        return matcher.group(1);
    }
}
