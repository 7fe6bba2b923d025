package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model;

import java.util.Objects;

/**
 * One Linked Data Association of a Polarion project, as loaded from the Polarion associations client.
 *
 * @param domain the association domain; never {@code null}.
 * @param friendName the display name of the association. May be absent.
 * @param extra additional association data. May be absent.
 * @param url the association URL. May be absent.
 * @param provider the associated content provider. May be absent.
 */
public record PolarionAssociation(String domain, String friendName, String extra, String url, String provider) {

    /** The open-services Change Management domain. */
    public static final String CM_DOMAIN = "http://open-services.net/ns/cm#";

    /**
     * Only the domain is checked. The other fields may be null, so callers must test them before
     * use; the associations filter tests url() before matching it.
     */
    public PolarionAssociation {
        Objects.requireNonNull(domain, "domain cannot be null");
    }

    /** Returns a copy of this association carrying {@code newUrl} instead of {@link #url()}. */
    public PolarionAssociation withUrl(String newUrl) {
        // All other fields are copied unchanged, and this record itself is not modified.
        return new PolarionAssociation(domain, friendName, extra, newUrl, provider);
    }
}
