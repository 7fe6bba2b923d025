package com.dorlenex.oslc.app.jira_cloud.core.mapping;

import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;

import java.util.Map;

/**
 * Abstraction over the source of the Data Center → Cloud mapping payload.
 *
 * The source is responsible for fetching and parsing the mapping data,
 * regardless of its origin (REST endpoint, local file, etc.).
 */
@FunctionalInterface
public interface IdMappingSource {

    /**
     * Load and return the full DC → Cloud mapping payload.
     * @return map of EntityType → (DC_numeric_id → Cloud_id); never {@code null}
     * @throws MappingLoadException if the payload cannot be obtained
     */
    Map<EntityType, Map<Long, Long>> load() throws MappingLoadException;
}
