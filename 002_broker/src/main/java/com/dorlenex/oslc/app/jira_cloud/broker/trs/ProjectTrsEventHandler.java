/*
 * Records a Jira project change as a project-area event whose seed uses the project id both as
 * identifier and as project area. It then always adds a MODIFIED event for one shared
 * access-context-list seed, stamped with the same time. The handler serves a single process domain
 * URI.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.trs;

import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.broker.trs.TrsResourceType;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.ResourceEventStore;

import java.net.URI;
import java.util.Date;
import java.util.Optional;

/**
 * TRS event handler for Jira projects.
 */
class ProjectTrsEventHandler extends TrsEventHandler<Project> {

    /**
     * Built once when the class loads, so every project event marks the same access-list resource.
     */
    private static final ResourceSeed ACCESS_LIST = TrsResourceType.ACCESS_CONTEXT_LIST.seedOf("0", Optional.empty());

    ProjectTrsEventHandler() {
        super(URI.create("http://jazz.net/ns/process#"));
    }

    @Override
    protected void storeEvent(ResourceEvent.Type eventType, Project project, TrsFeed feed,
                              ResourceEventStore eventStore, Date eventTime) {

        // If this store call throws, the access-list event below is skipped.
        eventStore.store(new ResourceEvent[]{eventType.of(TrsResourceType.PROJECT_AREA.seedOf(project.getId(), Optional.of(project.getId())), eventTime)});
        // We artificially declare that the list of access context must have changed
        eventStore.store(new ResourceEvent[]{ResourceEvent.Type.MODIFIED.of(ACCESS_LIST, eventTime)});
    }
}
