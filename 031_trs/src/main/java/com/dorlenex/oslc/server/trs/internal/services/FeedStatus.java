/*
 * Describes a feed in one of three states, each built by its own static factory. "processing"
 * carries a non-empty process collection, "feeding" a non-negative resource count and "unbuilt"
 * neither. The identifier string names the state, and getResourcesCount returns null unless the
 * state is feeding.
 */
package com.dorlenex.oslc.server.trs.internal.services;

import java.util.Collection;
import java.util.Collections;

public class FeedStatus {

    private final Collection<TrsProcess> processes;
    private final Long resourcesCount;
    private final String identifier;

    public static FeedStatus processing(Collection<TrsProcess> processes) {
        if (processes == null || processes.isEmpty()) {
            throw new IllegalArgumentException("processes cannot be null or empty for a feed with processing state");
        }
        return new FeedStatus("processing", null, processes);
    }

    public static FeedStatus feeding(long resourcesCount) {
        // Zero passes, so feeding(0) gives count 0; only negative counts throw.
        if (resourcesCount < 0L) {
            throw new IllegalArgumentException("resourcesCount cannot be null or negative");
        }
        return new FeedStatus("feeding", resourcesCount, null);
    }

    public static FeedStatus unbuilt() {
        return new FeedStatus("unbuilt", null, null);
    }

    private FeedStatus(String identifier, Long resourcesCount, Collection<TrsProcess> processes) {
        // A null becomes an empty list so getProcesses never returns null; a given collection is
        // stored as passed, not copied.
        this.processes = processes == null ? Collections.emptyList() : processes;
        this.resourcesCount = resourcesCount;
        this.identifier = identifier;
    }

    public Collection<TrsProcess> getProcesses() {
        return processes;
    }

    public Long getResourcesCount() {
        return resourcesCount;
    }

    public String getIdentifier() {
        return identifier;
    }

}
