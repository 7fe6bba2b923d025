/*
 * For each project area exposed to TRS, sends base-member seeds to the consumer in a fixed order:
 * one per deliverable of the area's container, then four resource-shape seeds, then one per change
 * request, change notice and problem report. Every seed carries the project area identifier as its
 * container. A WebApplicationException on a single change object is logged and that object
 * skipped. Any other exception that escapes ends work on that project area, is logged, and the
 * loop moves on to the next area.
 */
package com.dorlenex.oslc.app.wc.server.cm.trs;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.app.wc.server.cm.db.WTChangeNoticeDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.db.WTChangeRequestDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.db.WTProblemReportDbOperation;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.ResourceSeedType;
import com.dorlenex.oslc.app.wc.server.trs.WindchillTrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.ws.rs.WebApplicationException;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.ObjectReference;
import wt.inf.container.WTContainer;

/**
 * 
 * Collect the WT Change Objects (Change Request, Change Notice and Problem Report) as TRS Resource Shape
 * and Change Object seed
 * 
 * {@link ResourceSeed}
 *
 */
public class CMTrackedResourceCollector extends WindchillTrackedResourceCollector {

	private static final Logger LOGGER = LoggerFactory.getLogger(CMTrackedResourceCollector.class);

	/**
	 * Project areas are handled independently, so a failure in one does not stop the others.
	 */
	@Override
	public void collectBaseMembers(Collection<ProjectArea> trsExposedProjects,
			Consumer<ResourceSeed> baseMembersConsumer) {

		// The three database operation singletons are fetched once and reused for every project
		// area.
		WTChangeRequestDbOperation changeRequestDbOperation = WTChangeRequestDbOperation.getInstance();
		WTChangeNoticeDbOperation changeNoticeDbOperation = WTChangeNoticeDbOperation.getInstance();
		WTProblemReportDbOperation problemReportDbOperation = WTProblemReportDbOperation.getInstance();

		for (ProjectArea projectArea : trsExposedProjects) {
			try {
				String projectAreaIdentifier = projectArea.getIdentifier();
				// Deliverable seeds are emitted before the shape and change object seeds for the
				// same area.
				queryAllDeliverables(baseMembersConsumer, projectAreaIdentifier);
				getResourceShapes(baseMembersConsumer, projectAreaIdentifier);
				// The lambda captures this area's identifier. Its own try block keeps one failing
				// change object from aborting the rest of the area's objects.
				Consumer<ObjectReference> consumer = wtChangeObject -> {
					try {
						baseMembersConsumer.accept(getChangeObjectSeed(wtChangeObject, projectAreaIdentifier));
					} catch (WebApplicationException e1) {
						// This catch also covers a WebApplicationException thrown by the
						// downstream consumer's accept, not only by building the seed.
						LOGGER.error("Failed to collect base member for change object {}", wtChangeObject, e1); // $NON-NLS-1$
					}
				};
				// All three change object kinds feed the same consumer, so their seeds share the
				// error handling above.
				changeRequestDbOperation.consumeProductChangeObjects(projectAreaIdentifier, consumer);
				changeNoticeDbOperation.consumeProductChangeObjects(projectAreaIdentifier, consumer);
				problemReportDbOperation.consumeProductChangeObjects(projectAreaIdentifier, consumer);
			} catch (Exception e) {
				// The message is built with the project area identifier and logged with the stack
				// trace. The loop then continues with the next area.
				String message = NLS.bind("Unable to collect TRS CM base members for service provider {0}.", //$NON-NLS-1$
						new Object[] { projectArea.getIdentifier() });
				LOGGER.error(message, e);
			}
		}
	}

	/**
	 * return the Seed in TRS way
	 * 
	 * @param changeObjectReference
	 * @param containerIdentifier
	 * @return
	 */
	private static ResourceSeed getChangeObjectSeed(ObjectReference changeObjectReference, String containerIdentifier) {
		// The seed type is chosen from the kind of object the reference points to.
		ResourceSeedType resourceSeedType = ResourceSeedType.fromObjectReference(changeObjectReference);
		// The seed is identified by the reference's UFID and scoped to the given container
		// identifier.
		return resourceSeedType.seedOf(ObIdUtils.getUfid(changeObjectReference), Optional.of(containerIdentifier));
	}

	/**
	 * @param baseMembersConsumer
	 * @param projectId
	 */
	private void getResourceShapes(Consumer<ResourceSeed> baseMembersConsumer, String projectId) {
		// The four shape seeds all use this container's UFID and differ only in their seed type.
		WTContainer container = WindchillObjectUtils.getContainer(projectId);
		baseMembersConsumer.accept(ResourceSeedType.CHANGE_REQUEST_RESOURCE_SHAPE
				.seedOf(ObIdUtils.getUfid(container), Optional.of(projectId)));
		baseMembersConsumer.accept(ResourceSeedType.CHANGE_NOTICE_RESOURCE_SHAPE
				.seedOf(ObIdUtils.getUfid(container), Optional.of(projectId)));
		baseMembersConsumer.accept(ResourceSeedType.CHANGE_OBJECT_RESOURCE_SHAPE
				.seedOf(ObIdUtils.getUfid(container), Optional.of(projectId)));
		baseMembersConsumer.accept(ResourceSeedType.PROBLEM_REPORT_RESOURCE_SHAPE
				.seedOf(ObIdUtils.getUfid(container), Optional.of(projectId)));
	}

	/**
	 * @param baseMembersConsumer
	 * @param containerIdentifier
	 */
	private void queryAllDeliverables(Consumer<ResourceSeed> baseMembersConsumer, String containerIdentifier) {
		// A missing container is passed as an empty Optional rather than null.
		Collection<OslcGlobalConfiguration> allDeliverables = new OslcGlobalConfigurationDbOperation()
				.getDeliverables(Optional.ofNullable(WindchillObjectUtils.getContainer(containerIdentifier)));
		for (OslcGlobalConfiguration deliverable : allDeliverables) {
			// Each deliverable becomes one DELIVERABLE seed keyed by its UFID.
			baseMembersConsumer.accept(ResourceSeedType.DELIVERABLE.seedOf(ObIdUtils.getUfid(deliverable),
					Optional.of(containerIdentifier)));
		}

	}

}
