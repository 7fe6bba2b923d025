/*
 * Holds a process-wide, replaceable store that maps deliverable IDs to their configuration links
 * within a project area. setInstance must run before getInstance, which otherwise throws a server
 * error response; both methods are synchronized on the class. Subclasses supply single lookups,
 * writes and a full scan through a consumer. The batch lookup chooses between per-ID lookups and
 * one scan according to how many IDs are asked for.
 */
package com.dorlenex.oslc.server.process.deliverables;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.nls.Errors;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BiConsumer;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DeliverableConfigurationStore {
	private static final Logger LOGGER = LoggerFactory.getLogger(DeliverableConfigurationStore.class);

	/**
	 * Shared by all callers and null until setInstance is called; setting it back to null makes
	 * getInstance fail again.
	 */
	private static DeliverableConfigurationStore instance;

	public static synchronized DeliverableConfigurationStore getInstance() {
		if (instance == null) {
			String message = "OSLC application is not properly initialized. Please contact your administrator."; //$NON-NLS-1$
			OslcError error = OslcErrors
					.serverError( //
							Errors.DeliverableConfigurationStore_NO_INSTANCE_AVAILABLE, //
							message) //
					.build();
			// The failure is raised as an OSLC error response exception built with this class's
			// logger, so getInstance never returns null.
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		return instance;
	}

	public static synchronized void setInstance(DeliverableConfigurationStore store) {
		DeliverableConfigurationStore.instance = store;
	}

	public abstract Optional<Link> getDeliverableConfiguration(String deliverableId, String projectAreaId)
			throws DeliverableStoreException;

	public abstract void setDeliverableConfiguration(String deliverableId, Link configuration, String projectAreaId)
			throws DeliverableStoreException;

	/**
	 * Feeds each deliverable ID and its configuration in the project area to the consumer.
	 * getDeliverableConfigurations throws CancellationException from that consumer to end the scan
	 * early.
	 */
	public abstract void collectDeliverableConfigurations(String projectAreaId,
			BiConsumer<String, Link> deliverableConfigurationsConsumer) throws DeliverableStoreException;

	public Map<String, Link> getDeliverableConfigurations(String projectAreaId,
			Collection<String> deliverableIds) throws DeliverableStoreException {
		if (deliverableIds.isEmpty()) {
			return Collections.emptyMap();
		}

		// for few deliverables, do a local resolution, else go through the whole deliverable store
		Map<String, Link> result = new HashMap<>();
		// Two IDs or fewer cost one getDeliverableConfiguration call each; from three IDs on, a
		// single scan is used instead. IDs with no configuration are simply absent from the
		// returned map.
		if (deliverableIds.size() <= 2) {
			for (String deliverableId : deliverableIds) {
				getDeliverableConfiguration(deliverableId, projectAreaId)
						.ifPresent(configuration -> result.put(deliverableId, configuration));
			}
			return result;
		}

		// Works on a copy of the IDs, so duplicates collapse and each ID is taken once; when the
		// set empties, the scan is cut short. For example, with IDs a, b and c the scan stops
		// right after the last of them is seen.
		Set<String> remainingDeliverableIds = new HashSet<>(deliverableIds);
		collectDeliverableConfigurations(projectAreaId, (deliverableId, configuration) -> {
			if (remainingDeliverableIds.remove(deliverableId)) {
				result.put(deliverableId, configuration);
				if (remainingDeliverableIds.isEmpty()) {
					// cancel the full iteration as it is not necessary anymore
					throw new CancellationException();
				}
			}
		});
		return result;
	}
}
