package com.dorlenex.oslc.server.trs.store;

import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A {@link ResourceEvent} store that allows staging events before storing them,
 * making the commit operation (and associated resource exposition) and atomic operation.
 */
public interface StagingResourceEventStore {

    /**
     * Gets the ID of this staging store.
     * It can be used to retrieve the previously obtained staging store and restore/commit/discard it.
     */
    String getId();

    /**
     * Stores the provided resource events using the specified consumer.
     * Note: this operation should be atomic.
     */
    void store(Function<Consumer<ResourceEvent>, ?> eventsProvider) throws TrsStoreException;

    /**
     * Discards all stored data.
     */
    void discard() throws TrsStoreException;

    /**
     * Commits the staged data.
     * This operation makes the staged storage available.
     */
    void commit() throws TrsStoreException;

}
