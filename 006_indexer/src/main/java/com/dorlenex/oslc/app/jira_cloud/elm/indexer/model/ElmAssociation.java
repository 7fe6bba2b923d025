/*
 * Holds one link-type association to a service provider and its project area; toString joins the
 * link type and the details URL.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.indexer.model;

import java.text.MessageFormat;

public record ElmAssociation(String identifier, String linkType, String spTitle, String spDetailsUrl, String spServicesUrl, ElmProjectArea projectArea) {

    @Override
    public String toString() {
        return MessageFormat.format("{0} {1}", this.linkType, this.spDetailsUrl);
    }
}
