package com.dorlenex.oslc.app.jira_cloud.core.mapping;

import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;
import com.dorlenex.solstice.core.util.Strings;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves DC ids to Cloud ids from a payload loaded from an IdMappingSource. The cache is a plain
 * field with no synchronisation.
 */
public class IdMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(IdMapper.class);

    /**
     * Per-EntityType cache: entityType → (old_id → new_id).
     * Populated by load(); {@code null} until then.
     */
    private Map<EntityType, Map<Long, Long>> cache;

    /**
     * Result of a single id mapping.
     * If migrated, this object contains the new id (can be used as-is)
     * and optionally a mapping result for the parent container (project, sprint, etc).
     * If this object is a failure and has no migrated id, a status detail gives the details of the mapping error.
     */
    public static final class MappingResult {

        private final Optional<MappingResult> containerMappingResult;
        private final Optional<String> failureCause;
        private final Optional<String> newId;

        public static MappingResult success(String newId) {
            return success(newId, null);
        }

        public static MappingResult success(String newId, MappingResult containerMappingResult) {
            Objects.requireNonNull(newId, "newId cannot be null");
            // Each container is validated when it is created, so every container in a chain is a
            // success and carries a newId.
            if (containerMappingResult != null && !containerMappingResult.isSuccess()) {
                throw new IllegalArgumentException("container mapping result cannot be a failure");
            }
            return new MappingResult(newId, null, containerMappingResult);
        }

        public static MappingResult failure(String cause) {
            Strings.requireNonEmpty(cause, "failureCause cannot be empty");
            return new MappingResult(null, cause, null);
        }

        private MappingResult(String newId, String failureCause, MappingResult containerMappingResult) {
            this.containerMappingResult = Optional.ofNullable(containerMappingResult);
            this.failureCause = Optional.ofNullable(failureCause);
            this.newId = Optional.ofNullable(newId);
        }

        public Optional<MappingResult> getContainerMappingResult() {
            return containerMappingResult;
        }

        public Optional<String> newId() {
            return newId;
        }

        /**
         * Returns an empty string for a success.
         */
        public String statusDetail() {
            return failureCause.orElse("");
        }

        public boolean isSuccess() {
            // Success means only that there is no failure cause. failure() always sets a non-empty
            // cause and never a new id.
            return failureCause.isEmpty();
        }
    }

    public IdMapper(IdMappingSource source) {
        this.source = Objects.requireNonNull(source, "source cannot be null");
    }

    private final IdMappingSource source;

   /**
     * Fetch and index the migration source payload.
     * Must be called once before {@link #resolve} or {@link #getMappings}.
     * @throws MappingLoadException if payload not ready (e.g. after retry attempts) or a technical error occurs
     */
    public void load() throws MappingLoadException {
        LOGGER.info("Loading DC -> Cloud mapping payload...");
        // The returned map is stored as is, not copied. If the source throws, cache keeps its
        // previous value, which is still null on a first call. Calling load() again replaces the
        // whole payload.
        cache = source.load();
        // Entries are counted per type, so an id present under two types counts twice. For
        // example, 3 projects and 40 issues log 2 types and 43 ids.
        int total = cache.values().stream()
                .mapToInt(Map::size)
                .sum();
        LOGGER.info("Mapping payload loaded: {} entity type(s), {} distinct DC ID(s)", cache.size(), total);
    }

    /**
     * Expose the loaded migration source payload for a given entity type.
     * @param type The entity type to consider. Others are ignored.
     * @return an unmodifiable map of old_id -> new_id for the given entity type if found on DC mappings payload
     * or an empty map if entity type is not found
     * @throws IllegalStateException if {@link #load()} was not called first
     */
    public Map<Long, Long> getMappings(EntityType type) {
        ensureLoaded();
        // This is a read-only view of the inner map, not a copy. A later load() points cache at
        // new maps and leaves earlier views on the old ones. A missing type gives an empty map.
        return Collections.unmodifiableMap(cache.getOrDefault(type, Collections.emptyMap()));
    }

    /**
     * Returns the set of DC project IDs that have a mapped entry in the payload,
     * i.e. projects that were migrated from DC to Cloud.
     * @return unmodifiable set of migrated DC project IDs; may be empty
     * @throws IllegalStateException if {@link #load()} was not called first
     */
    public Set<Long> getMigratedProjectIds() {
        // This is the key set of a read-only view, so it cannot be modified either.
        return getMappings(EntityType.PROJECT).keySet();
    }

    /**
     * Resolves a DC entity ID to the corresponding Cloud entity ID.
     * @param type  entity type of the element to map
     * @param oldId DC internal numeric entity ID
     * @return success containing resulting Cloud ID if any found for type and old ID, a failure otherwise
     * @throws IllegalStateException if {@link #load()} was not called first
     */
    public MappingResult resolve(EntityType type, Long oldId) {
        ensureLoaded();
        Map<Long, Long> typeMappings = cache.getOrDefault(type, Collections.emptyMap());
        // A missing type falls back to an empty map, so an unknown type and an unknown id give the
        // same failure.
        var newId = typeMappings.get(oldId);
        if (newId == null) {
            return MappingResult.failure("no new_id found on mapping service response");
        }
        LOGGER.debug("Resolved {} old_id {} -> new_id {}", type, oldId, newId);
        // The Long is written in decimal, e.g. 10042 becomes "10042". No container result is
        // attached.
        return MappingResult.success(String.valueOf(newId));
    }

    private void ensureLoaded() {
        if (cache == null) {
            throw new IllegalStateException("IdMapper.load() must be called before resolve() or getMappings()");
        }
    }
}
