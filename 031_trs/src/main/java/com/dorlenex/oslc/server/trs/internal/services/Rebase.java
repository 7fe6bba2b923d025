/*
 * Rebuilds the stored base from the change event seeds after the control's base cutoff event,
 * counting how many of them created or deleted a member. The store's rebase call hands in a
 * consumer, and the callback replays the seeds into it while keeping the tallies. Store exceptions
 * cannot leave the lambda, so they are wrapped in UndeclaredThrowableException there and unwrapped
 * again in call. When the counts show no creation or deletion, the control's base update time is
 * set to now.
 */
package com.dorlenex.oslc.server.trs.internal.services;

import com.dorlenex.oslc.server.trs.internal.DateTimeUtils;
import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Rebase extends AbstractCommand<ResourceEventCount> {

    private static final Logger LOGGER = LoggerFactory.getLogger(Rebase.class);

    /**
     * Immutable holder of a purge total, an event order and a time.
     */
    public static class ChangeLogPurgeResult {

        private final int total;
        private final int order;
        private final Date time;

        public ChangeLogPurgeResult(int total, int order, Date time) {
            this.total = total;
            this.order = order;
            this.time = time;
        }

        public int getTotal() {
            return this.total;
        }

        public int getOrder() {
            return this.order;
        }

        public Date getTime() {
            return this.time;
        }

    }

    public Rebase(TrsStore store, TrackedResourceCollector collector, TrsFeed feed) {
        super(store, collector, feed);
    }

    /**
     * A null cutoff is passed to the store as an empty Optional. The counters are atomic because
     * values captured by a lambda must be effectively final. Events of other types still reach the
     * consumer but count toward neither total, so 5 created, 2 deleted and 3 other events give 5
     * creations and 2 deletions. Both counts are narrowed to int, and the third count is always 0.
     */
    private ResourceEventCount rebase(ChangeEventSeed cutoffevent) throws TrsStoreException {
        AtomicLong membersCreated = new AtomicLong();
        AtomicLong membersRemoved = new AtomicLong();
        this.getStore()
                .rebase(consumer -> {
                    try {
                        this.getStore()
                                .collectChangeEventSeeds(Optional.ofNullable(cutoffevent), Optional.empty(), event -> {
                                    if (event.getResourceEvent()
                                            .getType() == ResourceEvent.Type.CREATED) {
                                        membersCreated.incrementAndGet();
                                    } else if (event.getResourceEvent()
                                            .getType() == ResourceEvent.Type.DELETED) {
                                        membersRemoved.incrementAndGet();
                                    }
                                    consumer.accept(event);
                                });
                        return null;
                    } catch (TrsStoreException e) {
                        // A checked TrsStoreException cannot be thrown from this lambda, so it is
                        // wrapped here and unwrapped in call.
                        throw new UndeclaredThrowableException(e);
                    }
                });

        return new ResourceEventCount(membersCreated.intValue(), membersRemoved.intValue(), 0L);
    }

    @Override
    public ResourceEventCount call() throws TrsStoreException {
        LOGGER.debug("Rebasing [{}]", this.getFeed()
                .getDomain());
        try {
            // The cutoff is read from the control once, before rebasing starts.
            ChangeEventSeed initialCutoffEvent = this.getStore()
                    .getControl()
                    .getBaseCutoffEvent();
            ResourceEventCount result = this.rebase(initialCutoffEvent);

            LOGGER.debug("{} resources added to base", result.getCreations());
            LOGGER.debug("{} resources removed from base.", result.getDeletions());
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Rebased on {} [{}]", DateTimeUtils.format(new Date()), this.getFeed()
                        .getDomain());
            }

            if (result.getCreations() == 0 && result.getDeletions() == 0) {
                // Record the base update time only when the rebase changed nothing
                this.updateControl(control -> {
                    control.setBaseUpdate(new Date());
                });
            }

            return result;
        } catch (CompletionException e) {
            throw e;
        } catch (UndeclaredThrowableException e) {
            Throwable cause = e.getCause();
            if (cause instanceof TrsStoreException) {
                throw (TrsStoreException) cause;
            } else {
                throw e;
            }
        } catch (RuntimeException e) {
            String message = "An error occurred while rebasing.";
            LOGGER.error(message, e);
            throw new TrsStoreException(message, e);
        }
    }

}
