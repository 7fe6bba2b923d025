/*
 * Reads up to size change event seeds from the store, starting at the last event order recorded in
 * the store control. Each seed is converted to a change event whose resource URI comes from the
 * supplied function. The collected events and any next event order the store reports are returned
 * together in a RefreshChangeLogResult.
 */
package com.dorlenex.oslc.server.trs.internal.services;

import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletionException;
import java.util.function.Function;

import org.eclipse.lyo.core.trs.ChangeEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PollChangeLog extends AbstractCommand<RefreshChangeLogResult> {

    private final static Logger LOGGER = LoggerFactory.getLogger(PollChangeLog.class);

    private final Function<ResourceSeed, URI> seedsUriFunction;
    /**
     * Filled by the store callback and never cleared, so a second call on the same instance
     * appends to the events of the first.
     */
    private final List<ChangeEvent> changeEvents;
    private final int size;

    public PollChangeLog(TrsStore store, TrackedResourceCollector collector, TrsFeed feed, int size, Function<ResourceSeed, URI> seedsUriFunction) {
        super(store, collector, feed);

        this.changeEvents = new ArrayList<>(size);
        this.seedsUriFunction = seedsUriFunction;
        this.size = size;
    }

    @Override
    public RefreshChangeLogResult call() throws TrsStoreException {
        try {
            int startingOrder = this.getStore()
                    .getControl()
                    .getLastEventOrder();
            Optional<Integer> nextEventOrder = this.getStore()
                    .pollChangeEventSeeds(startingOrder, this.size, event -> this.changeEvents.add(event.asChangeEvent(this.seedsUriFunction)));
            return new RefreshChangeLogResult(this.changeEvents, nextEventOrder.orElse(null));
        } catch (CompletionException e) {
            throw e;
        } catch (RuntimeException e) {
            String message = "Could not poll the trs:ChangeLog.";
            LOGGER.error(message, e);
            throw new TrsStoreException(message, e);
        }
    }

}
