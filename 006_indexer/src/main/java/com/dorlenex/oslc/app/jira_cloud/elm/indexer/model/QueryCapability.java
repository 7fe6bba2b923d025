/*
 * Pairs a resource type with the query base used to query it; neither value may be null.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.indexer.model;

import java.util.Objects;

/**
 * An ELM QueryCapability.
 */
public record QueryCapability(String resourceType, String queryBase) {

    public QueryCapability {
        Objects.requireNonNull(resourceType, "resourceType cannot be null");
        Objects.requireNonNull(queryBase, "queryBase cannot be null");
    }
}
