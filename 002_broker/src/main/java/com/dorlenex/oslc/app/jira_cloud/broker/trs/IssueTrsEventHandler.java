/*
 * Records a Jira issue change as one change-request event on the feed it is given, keyed by the
 * issue key and tagged with the issue's project id as project area; the base class picks the feed
 * and supplies the timestamp.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.trs;

import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.broker.trs.TrsResourceType;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.ResourceEventStore;

import java.util.Date;
import java.util.Optional;

/**
 * TRS event handler for Jira issues.
 */
class IssueTrsEventHandler extends TrsEventHandler<Issue> {

    IssueTrsEventHandler() {
        // Only the change-management domain applies, so storeEvent runs at most once per event.
        super(Domain.CHANGE_MANAGEMENT.getURI());
    }

    @Override
    protected void storeEvent(ResourceEvent.Type resourceEventType, Issue issue, TrsFeed feed,
                              ResourceEventStore eventStore, Date eventTime) {
        // A null fields or project object throws here, and the base class catches and logs that
        // runtime exception.
        Optional<String> projectArea = Optional.of(issue.getFields().getProject().getId());
        ResourceSeed seed = TrsResourceType.CHANGE_REQUEST.seedOf(issue.getKey(), projectArea);
        eventStore.store(new ResourceEvent[]{resourceEventType.of(seed, eventTime)});
    }
}
