/*
 * Immutable, serializable tally of resource creations, deletions and modifications, used as the
 * progress and result figure of the repair commands and their status snapshots.
 */
package com.dorlenex.oslc.server.trs.internal.services;

import java.io.Serializable;

public class ResourceEventCount implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shared all-zero tally for statuses that carry no counts yet; sharing one instance works
     * because all three fields are final.
     */
    public static final ResourceEventCount ZERO_COUNT = new ResourceEventCount(0, 0, 0);

    private final long creations;
    private final long deletions;
    private final long modifications;

    public ResourceEventCount(long creations, long deletions, long modifications) {
        super();
        this.creations = creations;
        this.deletions = deletions;
        this.modifications = modifications;
    }

    public long getCreations() {
        return creations;
    }

    public long getDeletions() {
        return deletions;
    }

    public long getModifications() {
        return modifications;
    }

    /**
     * Plain long sum with no overflow check, e.g. (2, 1, 7) gives 10.
     */
    public long getTotal() {
        return creations + deletions + modifications;
    }

}
