/*
 * Command that re-emits every collected base member as a MODIFIED event. Seeds come from the
 * collector, limited to the context's exposed project areas and read as its functional user. They
 * stream straight into the store's event push, progress goes to the status consumer along the way,
 * and the result counts the events emitted as modifications.
 */
package com.dorlenex.oslc.server.trs.internal.services.repair;

import com.dorlenex.oslc.server.trs.internal.TrsContext;
import com.dorlenex.oslc.server.trs.internal.services.AbstractCommand;
import com.dorlenex.oslc.server.trs.internal.services.ResourceEventCount;
import com.dorlenex.oslc.server.trs.internal.services.TrsProcess;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public class ForceUpdateStore extends AbstractCommand<ResourceEventCount> {

    private final TrsContext trsContext;
    private final Consumer<TrsProcess.Status> statusConsumer;

    public ForceUpdateStore(TrsStore store,
                            TrackedResourceCollector collector,
                            TrsFeed feed,
                            TrsContext trsContext,
                            Consumer<TrsProcess.Status> statusConsumer) {
        super(store, collector, feed);

        this.trsContext = trsContext;
        this.statusConsumer = statusConsumer;
    }

    @Override
    public ResourceEventCount call() throws TrsStoreException {
        // Reports running with a zero tally before any store work, so observers see the start even
        // if the store call later throws.
        statusConsumer.accept(TrsProcess.Status.running());
        // Atomic holder because it is updated inside callbacks, which can only capture effectively
        // final variables.
        AtomicLong changes = new AtomicLong();
        getStore()
            .pushResourceEvents(consumer -> {
                getCollector()
                    .collectBaseMembers(trsContext.getExposedProjectAreas(), trsContext.getFunctionalUser(),
                                        seed -> {
                                            // Each seed becomes a MODIFIED event; creations and
                                            // deletions stay zero throughout.
                                            consumer.accept(ResourceEvent.Type.MODIFIED.of(seed));
                                            // report progress only every 10000 changes
                                            if (changes.incrementAndGet() % 10000 == 0) {
                                                // Fires at 10000, 20000 and so on; a run of 25000
                                                // seeds reports twice, and the last 5000 appear only
                                                // in the returned count.
                                                statusConsumer.accept(TrsProcess.Status.running(new ResourceEventCount(0,
                                                                                                                       0,
                                                                                                                       changes.get())));
                                            }
                                        });
                // The push callback's return value is not used.
                return null;
            });
        // Final tally, e.g. 25000 seeds gives (0, 0, 25000); no completed status is sent from
        // here.
        return new ResourceEventCount(0, 0, changes.get());
    }

}
