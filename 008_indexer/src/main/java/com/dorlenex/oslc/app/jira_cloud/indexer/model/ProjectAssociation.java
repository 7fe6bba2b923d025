/*
 * Holds a project's association with a service provider. toString gives the type, a space, then
 * the provider URL.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.model;

import java.text.MessageFormat;

public record ProjectAssociation(
        Long id,
        String projectId,
        String associationType,
        String serviceProviderUrl,
        String serviceProviderTitle,
        String detailsUrl) {

    @Override
    public String toString() {
        return MessageFormat.format("{0} {1}", associationType, serviceProviderUrl);
    }
}
