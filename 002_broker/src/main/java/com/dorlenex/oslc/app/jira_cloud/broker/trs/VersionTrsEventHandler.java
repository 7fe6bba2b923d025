/*
 * Records a Jira version change as one deliverable event on the feed it is given, keyed by the
 * version id and tagged with the version's project id as project area.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.trs;

import com.dorlenex.oslc.app.jira_cloud.client.model.Version;
import com.dorlenex.oslc.broker.trs.TrsResourceType;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.ResourceEventStore;

import java.util.Date;
import java.util.Optional;

/**
 * TRS event handler for Jira versions.
 */
class VersionTrsEventHandler extends TrsEventHandler<Version> {

    VersionTrsEventHandler() {
        // As with issues, only the change-management domain applies, so versions land on the same
        // feed as issues.
        super(Domain.CHANGE_MANAGEMENT.getURI());
    }

    @Override
    protected void storeEvent(ResourceEvent.Type eventType, Version version, TrsFeed feed,
                              ResourceEventStore eventStore, Date eventTime) {

        ResourceSeed seed = TrsResourceType.DELIVERABLE.seedOf(version.getId(), Optional.of(version.getProjectId()));
        eventStore.store(new ResourceEvent[]{eventType.of(seed, eventTime)});
    }
}
