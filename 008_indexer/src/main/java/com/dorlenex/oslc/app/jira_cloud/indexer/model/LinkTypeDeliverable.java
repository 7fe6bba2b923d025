package com.dorlenex.oslc.app.jira_cloud.indexer.model;

import java.text.MessageFormat;

/**
 * Associates a link type of a project with a deliverable.
 */
public record LinkTypeDeliverable(
        Long id,
        String projectId,
        String linkType,
        String deliverable) {

	@Override
    public String toString() {
        // linkType "blocks" with deliverable "D1" gives "blocks -> D1".
        return MessageFormat.format("{0} -> {1}", linkType, deliverable);
    }
}
