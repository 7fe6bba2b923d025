package com.dorlenex.oslc.app.jira_cloud.elm.updater.resource;

import com.dorlenex.oslc.app.jira_cloud.core.model.LinkType;

import java.text.MessageFormat;

/**
 * Mapping to represent a link from a source resource to a target.
 */
record ElmLinkMapping(String newId, String sourceUrl, LinkType linkType, String targetUrl) {

    @Override
    public String toString() {
        // Shows the source URL, the link type's property definition and newId; targetUrl is left
        // out.
        return MessageFormat.format("{0} {1} -> {2}", sourceUrl, linkType.getPropertyDefinition(), newId);
    }
}
