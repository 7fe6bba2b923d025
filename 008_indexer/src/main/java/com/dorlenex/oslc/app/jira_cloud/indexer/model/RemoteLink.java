package com.dorlenex.oslc.app.jira_cloud.indexer.model;

import java.text.MessageFormat;

/**
 * A Jira remote link attached to an issue.
 */
public record RemoteLink(
        Long id,
        Long issueId,
        String relationship,
        String url,
        String title) {
    
    @Override
    public String toString() {
        // The relationship, a space, then the link URL.
        return MessageFormat.format("{0} {1}", relationship, url);
    }
}
