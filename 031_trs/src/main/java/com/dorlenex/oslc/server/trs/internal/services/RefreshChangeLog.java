/*
 * Brings the store's change log up to date. The store first synchronizes its resource events. If
 * the collector's strategy is one of the accepted ones, events collected since the last change log
 * update are then pushed into the store. Collection runs lazily inside the store's push call and
 * under impersonation of the context's functional user. Afterwards the control's change log update
 * time is set to now whenever at least one strategy is accepted, so the next refresh collects from
 * that point.
 */
package com.dorlenex.oslc.server.trs.internal.services;

import com.dorlenex.oslc.server.trs.internal.DateTimeUtils;
import com.dorlenex.oslc.server.trs.internal.TrsContext;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshChangeLog extends AbstractCommand<Void> {

    private final static Logger LOGGER = LoggerFactory.getLogger(RefreshChangeLog.class);

    private final Supplier<TrsContext> trsContextSupplier;
    /**
     * Collector strategies for which this command pulls events. An empty collection turns off both
     * collection and the timestamp update.
     */
    private final Collection<TrackedResourceCollector.EventCollectorStrategy> acceptedStrategies;

    public RefreshChangeLog(TrsStore store, TrackedResourceCollector collector, Collection<TrackedResourceCollector.EventCollectorStrategy> acceptedStrategies,
            TrsFeed feed, Supplier<TrsContext> trsContextSupplier) {
        super(store, collector, feed);

        this.trsContextSupplier = trsContextSupplier;
        this.acceptedStrategies = acceptedStrategies;
    }

    private void storeCollectedEvents(Date since, TrackedResourceCollector collector, TrsContext context) throws TrsStoreException {
        // The store pulls events through this provider. Nothing is collected until
        // pushResourceEvents invokes it.
        // The collector runs on behalf of the functional user.
        Function<Consumer<ResourceEvent>, Void> eventsProvider = consumer -> TrsImpersonation.call(context.getFunctionalUser(), () -> {
            collector.collectResourceEventsAfter(since, context.getExposedProjectAreas(), context.getFunctionalUser(), consumer);
            return null;
        });

        this.getStore()
                .pushResourceEvents(eventsProvider);
    }

    @Override
    public Void call() throws TrsStoreException {
        LOGGER.debug("Refreshing ChangeLog [{}]", this.getFeed()
                .getDomain());

        TrackedResourceCollector collector = this.getCollector();
        try {
            // Synchronization runs first and always, before any newly collected events are pushed.
            this.getStore()
                    .synchronizeResourceEvents();

            // Only fill change log with collected events if we accept the current collecting strategy
            if (this.acceptedStrategies.contains(collector.getEventCollectorStrategy())) {
                Date since = this.getStore()
                        .getControl()
                        .getChangeLogUpdate();
                // The context supplier is invoked only here, so it is never consulted when the
                // strategy is not accepted.
                this.storeCollectedEvents(since, collector, this.trsContextSupplier.get());
            }

            if (!this.acceptedStrategies.isEmpty()) {
                // Record the refresh time unless no collecting strategy is accepted
                this.updateControl(control -> {
                    control.setChangeLogUpdate(new Date());
                });
            }

            if (LOGGER.isDebugEnabled()) {
                String updateTime = DateTimeUtils.format(new Date());
                LOGGER.debug("Refreshed ChangeLog on {} [{}]", updateTime, this.getFeed()
                        .getDomain());
            }

            return null;
        } catch (CompletionException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new TrsStoreException("Could not refresh the trs:ChangeLog.", e);
        }
    }

}
