package com.dorlenex.oslc.server.trs.store;

import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.services.TrsServiceControl;

import java.util.Date;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A store that handles storage for a TRS feed. It must manage its own data cache since the stored data might not be up-to-date,
 * for example regarding {@link ChangeEvent#getPreviousEvent()} (typically, when events are being processed asynchronously).
 */
public interface TrsStore extends ResourceEventStore {

    /**
     * Creates the synchronizer <b>when requested</b> the first time.
     */
    Executor createSynchronizer();


    /**
     * <p>If store supports states, it must be restored to its last consistent state.
     * <p>If a TRS store is not restored before any usage, then its behavior is undefined!
     * <p>The last consistent state is the state of the store after its last success call.
     *
     * @throws TrsStoreException
     */
    void restore() throws TrsStoreException;

    /**
     * Stores the TRS service control for the specified domain.
     */
    void saveControl(TrsServiceControl trsServiceControl) throws TrsStoreException;


    /**
     * Gets the TRS service control of this store that may or may not be persisted.
     */
    TrsServiceControl getControl();


    /**
     * Adds members to the TRS base of the associated {@link TrsServiceControl}.
     */
    void addBaseMembers(Function<Consumer<ResourceSeed>, ?> membersProvider) throws TrsStoreException;


    /**
     * Starts rebuilding the base with a set of Change Events.
     */
    void rebase(Function<Consumer<ChangeEventSeed>, ?> changeEventsProvider) throws TrsStoreException;


    /**
     * Collects base members starting with the specified ID.
     */
    Optional<Long> collectBaseMembers(Optional<Long> after, Optional<Integer> startIndex, Optional<Integer> maxCount, Optional<String> ownerId, Consumer<ResourceSeed> collector) throws TrsStoreException;


    /**
     * Pushes Resource Events that occurred in real-time in the store via the provided {@code eventsProvider}.
     * Indeed, events can be forwarded to a buffer or collected on the fly to maximize this store's performance.
     *
     * @param eventsProvider to handle ResourceEvents storage
     */
    void pushResourceEvents(Function<Consumer<ResourceEvent>, ?> eventsProvider) throws TrsStoreException;


    /**
     * Polls the current series of {@link ChangeEventSeed} starting from {@code fromOrder}.
     *
     * @param fromOrder order start value
     * @param maxCount max number of events to retrieve
     * @param collector consumer to handle collected Change Events
     *
     * @return optional of the from order of the next potential series.
     *
     * @throws TrsStoreException
     */
    Optional<Integer> pollChangeEventSeeds(int fromOrder, int maxCount, Consumer<ChangeEventSeed> collector) throws TrsStoreException;


    /**
     * Collects a list of {@link ChangeEventSeed} starting with the specified Change Event, or collects {@code null} if not found.
     *
     * @throws TrsStoreException
     */
    void collectChangeEventSeeds(Optional<ChangeEventSeed> afterChangeEventSeed, Optional<ResourceEvent.Type> typeFilter, Consumer<ChangeEventSeed> collector) throws TrsStoreException;

    /**
     * Get current change log size starting with the specified Change Event, or {@code -1} if the Change Event was not found.
     *
     * @throws TrsStoreException
     */
    long countChangeEventSeeds(Optional<ChangeEventSeed> afterChangeEventSeed) throws TrsStoreException;


    /**
     * Get the first {@link ChangeEventSeed} ordered by date after and inclusively the given (date,lock) cutoff event.
     *
     * @param date identifying the time from which we want to get the change log
     *
     * @return an optional change event at cutoff
     */
    Optional<ChangeEventSeed> getFirstChangeEventSince(Date date) throws TrsStoreException;


    /**
     * Removes the last collected {@link ChangeEventSeed} <b>before</b> the provided limit.
     *
     * @param limit limit
     * @return number of removed Change Event Seeds
     * @throws TrsStoreException if an error occur while removal is being perfomed
     */
    int removeChangeEventSeedsBefore(int limit) throws TrsStoreException;


    /**
     * Check if provided base member is stored.
     *
     * @param baseMember BaseMember to check its existence in the store
     * @return true if the base member exists in the store
     * @throws TrsStoreException if an error occur while checking the value
     */
    boolean isResourceExposed(ResourceSeed baseMember) throws TrsStoreException;


    /**
     * Synchronizes Resource {@link ResourceEvent}s to obtain a store consistent with Resource Domain current state.
     * <p>
     * A call to this method launches a synchronization operation, but it can handle operations in parallel, usually via a queue.
     * </p>
     * <p>
     * The implementation of this method is highly dependent on the underlying store and it is expected to be setup heavy.
     * </p>
     *
     * @throws TrsStoreException
     */
    void synchronizeResourceEvents() throws TrsStoreException;


    /**
     * Gets a store for the given staging composite ID.
     * @throws TrsStoreException if the store for the staging composite ID cannot be retrieved
     */
    StagingResourceEventStore getStagingResourceEventStore(String stagingId) throws TrsStoreException;

}
