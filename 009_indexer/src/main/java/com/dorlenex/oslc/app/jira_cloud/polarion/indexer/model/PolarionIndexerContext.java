package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model;

/**
 * Per-project indexing context for the Polarion indexer.
 *
 * @param project the Polarion project being indexed.
 */
public record PolarionIndexerContext(PolarionProject project) {

    @Override
    public String toString() {
        // A context prints as its bare project id, as used in bracketed log prefixes.
        return project.id();
    }
}
