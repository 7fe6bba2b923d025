/*
 * Holds a process-wide, replaceable store of deliverables, installed through setInstance and read
 * through getInstance, which throws a server error response while none is set. Subclasses provide
 * lookup by ID and a scan of a project area's deliverables. getDeliverables combines the two,
 * fetching a single ID directly and several IDs through one scan.
 */
package com.dorlenex.oslc.server.process.deliverables;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.nls.Errors;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DeliverableStore {
	private static final Logger LOGGER = LoggerFactory.getLogger(DeliverableStore.class);

	private static DeliverableStore instance;

	public static synchronized DeliverableStore getInstance() {
		if (instance == null) {
			String message = "OSLC application is not properly initialized. Please contact your administrator."; //$NON-NLS-1$
			OslcError error = OslcErrors.serverError(Errors.DeliverableStore_NO_INSTANCE_AVAILABLE, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		return instance;
	}

	public static synchronized void setInstance(DeliverableStore store) {
		DeliverableStore.instance = store;
	}

	public abstract Optional<Deliverable> getDeliverable(String deliverableId) throws DeliverableStoreException;

	public abstract void collectDeliverables(String projectAreaId, Consumer<Deliverable> deliverablesConsumer)
			throws DeliverableStoreException;

	public Map<String, Deliverable> getDeliverables(String projectAreaId,
			Collection<String> deliverableIds) throws DeliverableStoreException {
		if (deliverableIds.isEmpty()) {
			return Collections.emptyMap();
		}

		// for a single deliverable, do a resolution by ID, else go through the whole deliverable store
		if (deliverableIds.size() == 1) {
			// A single requested ID is resolved directly and the project area is not used; a
			// missing deliverable gives an empty map.
			String deliverableId = deliverableIds.iterator().next();
			return getDeliverable(deliverableId).map(deliverable -> Collections.singletonMap(deliverableId, deliverable))
					.orElse(Collections.emptyMap());
		}

		// Entries keep the order in which the scan finds them, not the order of the requested IDs.
		Map<String, Deliverable> result = new LinkedHashMap<>();
		Set<String> remainingDeliverableIds = new HashSet<>(deliverableIds);
		collectDeliverables(projectAreaId, deliverable -> {
			String deliverableId = deliverable.getIdentifier();
			// Deliverables without an identifier are ignored, and remove keeps only the first
			// occurrence of a deliverable that repeats in the scan. Once every ID is found, the
			// consumer throws CancellationException to stop the scan.
			if (deliverableId != null && remainingDeliverableIds.remove(deliverableId)) {
				result.put(deliverableId, deliverable);
				if (remainingDeliverableIds.isEmpty()) {
					// cancel the full iteration as it is not necessary anymore
					throw new CancellationException();
				}
			}
		});
		return result;
	}
}
