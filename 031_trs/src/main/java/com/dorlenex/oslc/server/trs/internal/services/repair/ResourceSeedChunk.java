/*
 * Tracks, for one batch of resource seeds, the event type the store last knew for each, so that
 * missing creation or deletion events can be staged. Every seed starts unset. visitChangeEvents
 * records types from the store's change log, with each later event for a seed overwriting the
 * earlier one. visitBaseMembers then marks still-unset seeds that are base members as CREATED,
 * stopping early once none are left unset. The remove methods instead drop seeds the store already
 * knows. The add methods write creation or deletion events for the remaining entries into a
 * staging store and count them in the caller's counters.
 */
package com.dorlenex.oslc.server.trs.internal.services.repair;

import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.store.StagingResourceEventStore;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mutable configuration containing a subset of {@link ResourceSeed}s and a visiting process used by the store's
 * consumers to register the latest state of the resources identified by the {@link #chunkSeeds}.
 */
class ResourceSeedChunk {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceSeedChunk.class);

    /**
     * All resource seeds contained in this chunk.
     */
    private final Map<ResourceSeed, ResourceEvent.Type> chunkSeeds = new HashMap<>();

    /**
     * The chunk seeds not visited yet.
     * 
     * @see #visitBaseMembers(TrsStore, Consumer)
     */
    private int chunkSeedsToVisit;

    /**
     * Duplicate seeds collapse to one key under ResourceSeed equality, so the counter starts at
     * the number of distinct seeds, e.g. [A, B, A] gives 2.
     */
    ResourceSeedChunk(List<ResourceSeed> resourceSeeds) {
        for (ResourceSeed resourceSeed : resourceSeeds) {
            this.chunkSeeds.put(resourceSeed, null);
        }
        this.chunkSeedsToVisit = chunkSeeds.size();
    }

    private boolean contains(ResourceSeed resourceSeed) {
        return this.chunkSeeds.containsKey(resourceSeed);
    }

    /**
     * Matches a change event by the seed of its resource event.
     */
    private boolean contains(ChangeEventSeed changeEventSeed) {
        return contains(changeEventSeed.getResourceEvent()
                                       .getResourceSeed());
    }

    /**
     * Resets the number of chunk seeds left to visit.
     */
    void resetSeedsToVisit() {
        // Needed before another base-member pass, since visits lower the counter and a zero
        // counter skips the scan entirely.
        this.chunkSeedsToVisit = chunkSeeds.size();
    }

    /**
     * Visiting method filling the {@link #chunkSeeds} from the change events known by the store.
     */
    void visitChangeEvents(TrsStore store) throws TrsStoreException {
        visitChangeEvents(store, this::visitChangeEvent);
    }

    private void visitChangeEvents(TrsStore store, Consumer<ChangeEventSeed> consumer) throws TrsStoreException {
        // Scans the store's change events with both range arguments empty, forwarding only those
        // whose seed is in this chunk.
        store.collectChangeEventSeeds(Optional.empty(),
                                      Optional.empty(),
                                      changeEventSeed -> {
                                          if (contains(changeEventSeed)) {
                                              consumer.accept(changeEventSeed);
                                          }
                                      });
    }

    /**
     * Visiting method filling the {@link #chunkSeeds} from the base members known by the store.
     */
    void visitBaseMembers(TrsStore store) throws TrsStoreException {
        visitBaseMembers(store, this::visitBaseMember);
    }

    private void visitBaseMembers(TrsStore store, Consumer<ResourceSeed> consumer) throws TrsStoreException {
        // The zero-counter shortcut applies to every caller, including removeBaseMembersFrom.
        if (chunkSeedsToVisit == 0) {
            return;
        }
        store.collectBaseMembers(Optional.empty(),
                                 Optional.empty(),
                                 Optional.empty(),
                                 Optional.empty(),
                                 resourceSeed -> {
                                     if (contains(resourceSeed)) {
                                         consumer.accept(resourceSeed);
                                         // Only visitSeed lowers the counter, so the early exit
                                         // happens on the visiting pass; CancellationException is
                                         // thrown from the callback to cut the store scan short.
                                         if (chunkSeedsToVisit == 0) {
                                             // no need to visit any more
                                             throw new CancellationException();
                                         }
                                     }
                                 });
    }

    /**
     * Records the event's type, overwriting any earlier one, so after a full scan each seed holds
     * the type of the last event seen for it.
     */
    private void visitChangeEvent(ChangeEventSeed changeEventSeed) {
        visitSeed(changeEventSeed.getResourceEvent()
                                 .getResourceSeed(),
                  changeEventSeed.getResourceEvent()
                                 .getType());
    }

    /**
     * A type set from a change event takes precedence: a base member becomes CREATED only if still
     * unset, e.g. A with a MODIFIED event stays MODIFIED.
     */
    private void visitBaseMember(ResourceSeed resourceSeed) {
        if (chunkSeeds.get(resourceSeed) == null) {
            visitSeed(resourceSeed, ResourceEvent.Type.CREATED);
        }
    }

    private void visitSeed(ResourceSeed resourceSeed, ResourceEvent.Type eventType) {
        // The previous value tells a first visit (null) from a repeat, so only the first visit of
        // a seed lowers the counter.
        ResourceEvent.Type oldType = chunkSeeds.put(resourceSeed, eventType);
        LOGGER.trace("visited {} ({} -> {})", resourceSeed, oldType, eventType);
        if (oldType == null) {
            // setting the resource the first time: we decrement the counter.
            chunkSeedsToVisit--;
        }
    }

    /**
     * Drops chunk seeds found among the base members. Because remove never lowers the counter,
     * this scan never stops early and runs only when the counter is non-zero.
     */
    void removeBaseMembersFrom(TrsStore store) throws TrsStoreException {
        visitBaseMembers(store, this::remove);
    }

    void removeChangeEventsFrom(TrsStore store) throws TrsStoreException {
        visitChangeEvents(store, changeEventSeed -> remove(changeEventSeed.getResourceEvent()
                                                                          .getResourceSeed()));
    }

    /**
     * Removing a key leaves the counter unchanged.
     */
    private void remove(ResourceSeed resourceSeed) {
        chunkSeeds.remove(resourceSeed);
        LOGGER.trace("visited {} (not a resource to delete)", resourceSeed);
    }

    /**
     * Stages a CREATED event for each seed that is unset or whose last event was DELETED, e.g. {A:
     * null, B: DELETED, C: MODIFIED} adds A and B and raises the counter by 2.
     */
    void addMissingCreationEventsInto(StagingResourceEventStore store, AtomicLong addedMembers) throws TrsStoreException {
        store.store(consumer -> {
            for (Map.Entry<ResourceSeed, ResourceEvent.Type> entry : chunkSeeds.entrySet()) {
                ResourceEvent.Type eventType = entry.getValue();
                if (eventType == null || eventType == ResourceEvent.Type.DELETED) {
                    ResourceSeed resourceSeed = entry.getKey();
                    consumer.accept(ResourceEvent.Type.CREATED.of(resourceSeed));
                    addedMembers.incrementAndGet();
                    LOGGER.trace("[+] creation event for {} ({})", resourceSeed, eventType);
                }
            }
            return null;
        });
    }

    /**
     * Stages a DELETED event for each remaining seed whose last known type is anything but
     * DELETED, unset ones included, e.g. {A: null, B: DELETED, C: MODIFIED} adds A and C.
     */
    void addMissingDeletionEventsInto(StagingResourceEventStore store, AtomicLong deletedMembers) throws TrsStoreException {
        store.store(consumer -> {
            for (Map.Entry<ResourceSeed, ResourceEvent.Type> entry : chunkSeeds.entrySet()) {
                ResourceEvent.Type eventType = entry.getValue();
                if (eventType != ResourceEvent.Type.DELETED) {
                    ResourceSeed resourceSeed = entry.getKey();
                    consumer.accept(ResourceEvent.Type.DELETED.of(resourceSeed));
                    deletedMembers.incrementAndGet();
                    LOGGER.trace("[-] deletion event for {}", resourceSeed);
                }
            }
            return null;
        });
    }
}
