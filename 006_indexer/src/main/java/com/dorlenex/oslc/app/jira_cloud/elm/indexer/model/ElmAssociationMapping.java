package com.dorlenex.oslc.app.jira_cloud.elm.indexer.model;

import jakarta.ws.rs.core.UriBuilder;

import java.text.MessageFormat;
import java.util.Objects;

/**
 * An {@link ElmAssociation} mapped onto the broker identity of the project area that
 * exposes it (identified by the broker 'newId'):
 * <ul>
 * <li>the SP Details Page as the mapped broker 'process/project-area' resource URL
 * ({@link #brokerDetailsUrl()});
 * <li>the SP Service as the mapped broker provider base URL ({@link #brokerServicesUrl()}).
 * </ul>
 */
public final class ElmAssociationMapping {

    private final ElmAssociation association;
    private final String brokerDetailsUrl;
    private final String brokerServicesUrl;

    /**
     * @param newId the broker 'newId' of the project area exposing the association
     * @param brokerBaseUrl the base URL of the broker this mapping points to
     * @param association the ELM association to map
     * @param dcDomain the broker 'dcDomain' segment, as used in the broker resource URLs (e.g. 'cm')
     */
    public ElmAssociationMapping(String newId, String brokerBaseUrl, ElmAssociation association, String dcDomain) {
        Objects.requireNonNull(newId, "newId cannot be null");
        Objects.requireNonNull(dcDomain);
        this.association = Objects.requireNonNull(association, "association cannot be null");
        // With newId "42" and dcDomain "cm" the URLs end in process/project-area/42 and
        // cm/provider/42 under brokerBaseUrl.
        this.brokerDetailsUrl = UriBuilder.fromUri(brokerBaseUrl)
                .path("process/project-area/{id}").build(newId).toString();
        this.brokerServicesUrl = UriBuilder.fromUri(brokerBaseUrl)
                .path("{domain}/provider/{id}").build(dcDomain, newId).toString();
    }

    public ElmAssociation association() {
        return this.association;
    }

    public String brokerDetailsUrl() {
        return this.brokerDetailsUrl;
    }

    public String brokerServicesUrl() {
        return this.brokerServicesUrl;
    }

    /**
     * Prints the broker details URL rather than the ELM one, unlike ElmAssociation.
     */
    @Override
    public String toString() {
        return MessageFormat.format("{0} {1}", this.association.linkType(), this.brokerDetailsUrl);
    }
}
