package com.dorlenex.oslc.server.process.scheme;

import java.net.URI;
import java.util.Optional;

/**
 * Represents a change of the link type mapped to a native link type between two process scheme policies.
 */
public class NativeLinkTypeChange {
    private final String nativeLinkType;
    private final Optional<URI> previousLinkType;
    private final Optional<URI> currentLinkType;

    /**
     * Either link type may be null: an empty previous means the native link type was newly mapped,
     * an empty current that its mapping was removed.
     */
    public NativeLinkTypeChange(String nativeLinkType, URI previousLinkType, URI currentLinkType) {
        this.nativeLinkType = nativeLinkType;
        this.currentLinkType = Optional.ofNullable(currentLinkType);
        this.previousLinkType = Optional.ofNullable(previousLinkType);
    }

    public String getNativeLinkType() {
        return nativeLinkType;
    }

    public Optional<URI> getPreviousLinkType() {
        return previousLinkType;
    }

    public Optional<URI> getCurrentLinkType() {
        return currentLinkType;
    }

}
