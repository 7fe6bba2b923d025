/*
 * Command that rebuilds the store's base. It calls restore on the store, feeds every collected
 * base member back in, then stamps the control record with a single rebuild time and resets its
 * event ordering. Progress goes to the status consumer as running snapshots that count members as
 * creations. The returned tally holds the number of members added.
 */
package com.dorlenex.oslc.server.trs.internal.services.repair;

import com.dorlenex.oslc.server.trs.internal.TrsContext;
import com.dorlenex.oslc.server.trs.internal.services.AbstractCommand;
import com.dorlenex.oslc.server.trs.internal.services.ResourceEventCount;
import com.dorlenex.oslc.server.trs.internal.services.TrsProcess;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public class RebuildStore extends AbstractCommand<ResourceEventCount> {

    private final TrsContext trsContext;
    private final Consumer<TrsProcess.Status> statusConsumer;

    public RebuildStore(TrsStore store,
                        TrackedResourceCollector collector,
                        TrsFeed feed,
                        TrsContext trsContext,
                        Consumer<TrsProcess.Status> statusConsumer) {
        super(store, collector, feed);

        this.trsContext = trsContext;
        this.statusConsumer = statusConsumer;
    }

    /**
     * Uses one instant for both base and change-log update times, and drops the event order and
     * base cutoff tied to the previous change log.
     */
    private void updateControl(Date updateTime) throws TrsStoreException {
        updateControl(control -> {
            control.setBaseUpdate(updateTime);
            control.setChangeLogUpdate(updateTime);
            control.setLastEventOrder(0);
            control.setBaseCutoffEvent(null);
            control.setLastBuilderUser(trsContext.getFunctionalUser().getIdentifier());
        });
    }

    @Override
    public ResourceEventCount call() throws TrsStoreException {
        AtomicLong members = new AtomicLong();
        // Running is reported before restore and again after it, both times with zero counts.
        statusConsumer.accept(TrsProcess.Status.running());
        getStore().restore();
        statusConsumer.accept(TrsProcess.Status.running());
        getStore()
            .addBaseMembers(feed -> {
                getCollector()
                    .collectBaseMembers(trsContext.getExposedProjectAreas(), trsContext.getFunctionalUser(),
                                        seed -> {
                                            // Each seed goes straight into the store's base-member
                                            // feed; members are counted as creations.
                                            feed.accept(seed);
                                            // report progress only every 10000 members
                                            if (members.incrementAndGet() % 10000 == 0) {
                                                // Same 10000-step throttle as ForceUpdateStore:
                                                // 10000 members report (10000, 0, 0).
                                                statusConsumer.accept(TrsProcess.Status.running(new ResourceEventCount(members.get(),
                                                                                                                       0,
                                                                                                                       0)));
                                            }
                                        });
                return null;
            });
        // Reached only if adding members did not throw, so a failed rebuild leaves the control
        // record as it was; the time is taken after all members are added.
        updateControl(new Date());
        // Returns (members, 0, 0), e.g. (123456, 0, 0) after 123456 seeds.
        return new ResourceEventCount(members.get(), 0, 0);
    }

}
