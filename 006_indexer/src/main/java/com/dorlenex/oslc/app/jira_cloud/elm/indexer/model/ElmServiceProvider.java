/*
 * Holds a service provider as a record: its project area, its query capabilities, and an optional
 * global configuration awareness status. None of the three may be null.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.indexer.model;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * The ELM Service Provider.
 */
public record ElmServiceProvider(ElmProjectArea projectArea, List<QueryCapability> queryCapabilities, Optional<GlobalConfigurationAwareStatus> globalConfigurationAware) {

    public ElmServiceProvider {
        Objects.requireNonNull(projectArea, "projectArea cannot be null");
        // The copy keeps later changes to the caller's list out of the record, and List.copyOf
        // also rejects null elements.
        queryCapabilities = List.copyOf(Objects.requireNonNull(queryCapabilities, "queryCapabilities cannot be null"));
        Objects.requireNonNull(globalConfigurationAware, "globalConfigurationAware cannot be null");
    }
}
