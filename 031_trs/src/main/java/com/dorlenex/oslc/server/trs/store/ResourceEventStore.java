package com.dorlenex.oslc.server.trs.store;

import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A store that allows storing {@link ResourceEvent}s.
 */
public interface ResourceEventStore extends Store {

    /**
     * Check events of the given synchronized project area are stored.
     */
    boolean isStoringEventsOf(Optional<String> projectAreaId);

    /**
     * Stores the resource events.
     */
    void store(ResourceEvent... resourceEvents);

    /**
     * Stores the provided resource events using the specified consumer. 
     */
    void store(Function<Consumer<ResourceEvent>, ?> eventsProvider);

}
