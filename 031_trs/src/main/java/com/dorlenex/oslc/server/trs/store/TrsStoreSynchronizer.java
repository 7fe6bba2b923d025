package com.dorlenex.oslc.server.trs.store;

import com.dorlenex.oslc.core.util.Threads;
import com.dorlenex.oslc.server.trs.internal.store.ReadOnlyTrsStore;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A synchronizer for {@link TrsStore}s.
 */
public class TrsStoreSynchronizer {

    private static final Logger LOGGER = LoggerFactory.getLogger(TrsStoreSynchronizer.class);

    private final TrsStore store;
    /**
     * Created on first use by getSynchronizer(), under this object's lock.
     */
    private Executor synchronizer;
    private final AsyncResourceEventStore resourceEventStore;

    /**
     * Creates a new store synchronizer.
     * @param store store to be synchronized
     */
    public TrsStoreSynchronizer(TrsStore store) {
        this.store = Objects.requireNonNull(store, "Store must no be null");
        this.resourceEventStore = new AsyncResourceEventStore();
    }

    /**
     * Get the synchronizer of the underlying store.
     * If it does not exist, this method creates it.
     * @return store synchronizer
     */
    private synchronized Executor getSynchronizer() {
        if (synchronizer == null) {
            synchronizer = store.createSynchronizer();
        }
        return synchronizer;
    }

    /**
     * Applies a function to the store through its synchronizer.
     * @param function usually a block of instructions
     * @return the result returned by the function
     * @throws TrsStoreException
     */
    public <R> R applyLock(TrsStoreFunction<R> function) throws TrsStoreException {

        // The holders let the task hand back its result and its checked exception, which a
        // Runnable cannot return or throw. Both are read right after execute returns, so the
        // synchronizer must run the task before execute returns.
        AtomicReference<R> result = new AtomicReference<>();
        TrsStoreException[] exception = new TrsStoreException[1];

        try {
            getSynchronizer().execute(() -> {
                try {
                    result.set(function.apply(store));
                } catch (TrsStoreException e) {
                    exception[0] = e;
                }
            });
        } catch (CompletionException e) {
            // A CompletionException escaping execute, such as the order overflow from
            // AbstractTrsStore, is rethrown as a checked TrsStoreException carrying its cause's
            // message.
            LOGGER.error(e.getMessage(), e.getCause());
            throw new TrsStoreException(e.getCause().getMessage(), e);
        }

        if (exception[0] == null) {
            return result.get();
        } else {
            throw exception[0];
        }
    }


    /**
     * Applies a function to a read-only view of the store, without going through the synchronizer.
     * The store state is not guaranteed to be consistent.
     * @param function usually a block of instructions
     * @return the result returned by the function
     * @throws TrsStoreException
     */
    public <R> R applyUnlock(TrsStoreFunction<R> function) throws TrsStoreException {
        // Skips the synchronizer and wraps the store in a new ReadOnlyTrsStore on every call.
        return function.apply(new ReadOnlyTrsStore(store));
    }

    /**
     * Gets a resource event store which asynchronously dispatches the provided resource events to the store.
     */
    public ResourceEventStore getResourceEventStore() {
        return resourceEventStore;
    }


    public boolean isResourceEventStoreIdle() {
        // Idle means no submitted store call is queued or still running.
        if (resourceEventStore.ongoingStoreCalls.get() == 0)
            return true;
        else
            return false;
    }

    /**
     * Creates a new resource event executor.
     * @return a new resource event executor.
     */
    protected ExecutorService createResourceEventExecutor() {
        // One thread runs submitted store calls one at a time, in submission order.
        return Executors.newSingleThreadExecutor(Threads.getThreadFactory());
    }

    private class AsyncResourceEventStore implements ResourceEventStore {

        private ExecutorService executor;
        private final AtomicInteger ongoingStoreCalls = new AtomicInteger();


        private synchronized ExecutorService getExecutor() {
            if (executor == null) {
                executor = createResourceEventExecutor();
            }
            return executor;
        }

        @Override
        public boolean isStoringEventsOf(Optional<String> projectAreaId) {
            return store.isStoringEventsOf(projectAreaId);
        }

        @Override
        public boolean isCorrupted() {
            // A failing check is logged and reported as not corrupted.
            try {
                return store.isCorrupted();
            } catch (Exception e) {
                LOGGER.error("Failed to check the store for corruption", e);
                return false;
            }
        }

        @Override
        public void corrupt() {
            try {
                store.corrupt();
            } catch (Exception e) {
                LOGGER.error("Failed to corrupt the store", e);
            }
        }

        @Override
        public void store(ResourceEvent... resourceEvents) {
            try {
                // Counted before submitting, so the store never looks idle between submission and
                // the start of the task.
                ongoingStoreCalls.incrementAndGet();
                // Returns before the events are stored. The returned Future is dropped, so errors
                // inside the task never reach the caller; they are logged by the task itself.
                getExecutor().submit(() -> {
                    try {
                        // The array is captured as passed, so it must not change until the task
                        // runs.
                        store.store(resourceEvents);
                    } catch (Exception e) {
                        LOGGER.error("Failed to store resource events", e);
                    } finally {
                        ongoingStoreCalls.decrementAndGet();
                    }
                });
            } catch (Exception e) {
                LOGGER.error("Failed to store resource events", e);
            }
        }

        @Override
        public void store(Function<Consumer<ResourceEvent>, ?> eventsProvider) {
            try {
                ongoingStoreCalls.incrementAndGet();
                getExecutor().submit(() -> {
                    try {
                        // The provider is invoked later on the executor thread, after this method
                        // has returned.
                        store.store(eventsProvider);
                    } catch (Exception e) {
                        LOGGER.error("Failed to store resource events", e);
                    } finally {
                        ongoingStoreCalls.decrementAndGet();
                    }
                });
            } catch (Exception e) {
                LOGGER.error("Failed to store resource events", e);
            }
        }

    }


}
