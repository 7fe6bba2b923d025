package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal;

import java.util.Arrays;

/**
 * The Java shape of {@code ServiceProviderConfiguration}, identified by its signature CRC32.
 * The two known shapes are handled and an unknown one stops the library.
 */
enum PolarionAssociationLayout {

    /**
     * This shape carries the extra string between the friend name and the url, in both the request
     * and the response.
     */
    WITH_EXTRA("1280402224", true),
    WITHOUT_EXTRA("2077274818", false);

    private final String crc;
    private final boolean hasExtra;

    PolarionAssociationLayout(String crc, boolean hasExtra) {
        this.crc = crc;
        this.hasExtra = hasExtra;
    }

    /** Whether this shape carries an extra string between the friend name and the url. */
    boolean hasExtra() {
        return hasExtra;
    }

    /** The shape matching a class signature as it occurs in the serialization policy. */
    static PolarionAssociationLayout of(String signature) {
        // The CRC is whatever follows the last slash. A signature without a slash is compared as a
        // whole.
        String signatureCrc = signature.substring(signature.lastIndexOf('/') + 1);
        // No matching CRC throws, so an unknown field layout is never read with the wrong field
        // order.
        return Arrays.stream(values())
                .filter(layout -> layout.crc.equals(signatureCrc))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "Unsupported " + signature + ": this Polarion version serializes associations with fields this tool does not know"));
    }
}
