package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The GWT serialization policy deployed with a module: the declaration of every class that the
 * client serializes, each under a signature of the form {@code name/CRC32}. Every object on the
 * wire carries the signature of its class, read here; a reference to an unknown class is
 * therefore a hard stop instead of wrong data.
 */
public final class GwtSerializationPolicy {

    /**
     * A class name made of word characters, dots or dollar signs, then a slash and decimal digits.
     */
    private static final Pattern TYPE_SIGNATURE = Pattern.compile("[\\w.$]+/\\d+");

    private final Map<String, String> signaturesByClassName;

    private GwtSerializationPolicy(Map<String, String> signaturesByClassName) {
        this.signaturesByClassName = signaturesByClassName;
    }

    /** Parses a {@code .gwt.rpc} policy file. */
    public static GwtSerializationPolicy parse(String content) throws IOException {
        Map<String, String> signatures = new HashMap<>();
        // A trailing carriage return does no harm, because every field is trimmed before matching.
        for (String line : content.split("\n")) {
            String signature = lastSignatureField(line);
            if (signature != null) {
                // The key is the class name without its /CRC suffix. A later line naming the same
                // class overwrites the earlier one.
                signatures.put(signature.substring(0, signature.lastIndexOf('/')), signature);
            }
        }
        // Content without a single signature, such as a login page, is rejected here rather than
        // producing an empty policy.
        if (signatures.isEmpty()) {
            throw new IOException("Not a GWT serialization policy: no type signatures found. A request made without a session returns the login page with HTTP 200.");
        }
        return new GwtSerializationPolicy(signatures);
    }

    private static String lastSignatureField(String line) {
        String found = null;
        // When a line holds several matching fields, the last one wins.
        for (String field : line.split(",")) {
            String trimmed = field.trim();
            if (TYPE_SIGNATURE.matcher(trimmed).matches()) {
                found = trimmed;
            }
        }
        return found;
    }

    /** The signature of a class, as it occurs in the policy. Fails if the class is unknown. */
    public String signatureOf(String className) {
        String signature = signaturesByClassName.get(className);
        if (signature == null) {
            throw new IllegalStateException(
                    "Class not found in the GWT serialization policy: " + className
                            + ". This Polarion version may not be supported.");
        }
        return signature;
    }
}
