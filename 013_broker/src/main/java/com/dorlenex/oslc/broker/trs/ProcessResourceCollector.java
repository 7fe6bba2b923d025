/*
 * Emits the base members of the tracked resource set to the caller's consumer: one PROJECT_AREA
 * seed for each given project area, then a single ACCESS_CONTEXT_LIST seed, in that order.
 */
package com.dorlenex.oslc.broker.trs;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessResourceCollector implements TrackedResourceCollector {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessResourceCollector.class);

    @Override
    public void collectBaseMembers(Collection<ProjectArea> trsProjects, Consumer<ResourceSeed> consumer) {
        for (ProjectArea trsProject : trsProjects) {
            String id = trsProject.getIdentifier();
            // The project area identifier serves as both the seed id and the seed's project area.
            consumer.accept(TrsResourceType.PROJECT_AREA.seedOf(id, Optional.of(id)));
            LOGGER.trace("[+] project area {}: {}", id, trsProject.getTitle());
        }
        // This seed is emitted even when the collection is empty, with the fixed id "0" and no
        // project area.
        consumer.accept(TrsResourceType.ACCESS_CONTEXT_LIST.seedOf("0", Optional.empty()));
        LOGGER.trace("[+] access context list");
    }

}
