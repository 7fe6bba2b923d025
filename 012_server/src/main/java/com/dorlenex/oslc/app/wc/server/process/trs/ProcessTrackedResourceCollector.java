package com.dorlenex.oslc.app.wc.server.process.trs;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.trs.ResourceSeedType;
import com.dorlenex.oslc.app.wc.server.trs.WindchillTrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Consumer;

import wt.inf.container.WTContainer;

/**
 * Handles the creation of all resource seeds associated with the Process module.
 *
 * <p>This implementation currently tracks:</p>
 * <ul>
 *   <li>The access context list</li>
 *   <li>All currently exposed project areas</li>
 * </ul>
 */
public class ProcessTrackedResourceCollector extends WindchillTrackedResourceCollector {

	/**
	 * Collects the base member resource seeds.
	 * This includes the access context list and all project areas exposed for TRS tracking.
	 *
	 * @param trsExposedProjects  List of project areas that are currently configured as TRS exposed.
	 * @param baseMembersConsumer Consumer to accept resource seeds for the base members.
	 */
	@Override
	public void collectBaseMembers(Collection<ProjectArea> trsExposedProjects, Consumer<ResourceSeed> baseMembersConsumer) {

		// Track the access context list
		baseMembersConsumer.accept(ResourceSeedType.ACCESS_CONTEXT_LIST.seedOf("0", Optional.empty()));

		// Track each TRS-exposed project area
		for (ProjectArea projectArea : trsExposedProjects) {
			// The project area identifier is also the Windchill container identifier; it is used
			// both to look up the container and as the seed's project area context.
			String containerIdentifier = projectArea.getIdentifier();
			WTContainer container = WindchillObjectUtils.getContainer(containerIdentifier);
			// The seed id is the container's ufid, while the raw identifier travels only as the
			// optional project area. The access context list above is seeded once with the fixed
			// id "0", however many projects there are.
			baseMembersConsumer.accept(ResourceSeedType.PROJECT_AREA.seedOf(ObIdUtils.getUfid(container), Optional.of(containerIdentifier)));
		}
	}
}
