package com.dorlenex.oslc.app.wc.server.process.trs;

import com.dorlenex.oslc.app.wc.server.trs.ResourceSeedType;
import com.dorlenex.oslc.app.wc.server.trs.SerializableResourceEvent;
import com.dorlenex.oslc.app.wc.server.trs.TrsEventQueueEntryConsumer;
import com.dorlenex.oslc.app.wc.server.trs.WindchillTrsService;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import java.util.ArrayList;
import java.util.Optional;

import wt.inf.container.WTContainer;

/**
 * Processes resource event queue entries related to the Process module.
 *
 * <p><strong>What it does:</strong></p>
 * - Consumes queue entries for product-related events.
 * - Converts them into resource events.
 * - Writes them into the Process TRS store.
 */
public class ProcessTrsEventQueueEntryConsumer extends TrsEventQueueEntryConsumer {

	// Name of the queue used in Windchill for collecting Process-related TRS events
	private static final String QUEUE_NAME = "OslcConnectTRSProcessEvent";

	// Instances are only created through the static entry point
	private ProcessTrsEventQueueEntryConsumer() {
		// Every instance reads the fixed Process queue and writes to the Process store's event
		// store, which is looked up on each construction.
		super(QUEUE_NAME, WindchillTrsService.getProcessWindchillTrsStoreSynchronizer().getResourceEventStore());
	}

	/**
	 * Entry point to consume a list of serialized resource events
	 * and publish them to the Process TRS store.
	 *
	 * @param serializedEvents List of serialized TRS events to be processed
	 */
	public static void consume(ArrayList<SerializableResourceEvent> serializedEvents) {
		// A fresh consumer handles each batch. Only MODIFIED product events produce output: two
		// events, for the project area and its access context list, both keyed by the container
		// identifier. Other event types are dropped without a trace.
		new ProcessTrsEventQueueEntryConsumer().accept(serializedEvents);
	}

	/**
	 * Handles the processing of product-related TRS events.
	 * <p>
	 * Only handles "MODIFIED" events and creates associated TRS events
	 * for both the project area and its access context list.
	 *
	 * @param container         The Windchill WTContainer related to the event
	 * @param containerIdentifier  The container's unique identifier
	 * @param type              Type of resource event (e.g., MODIFIED)
	 * @param projectArea       Optional project area context for the event
	 */
	@Override
	protected void consumeProductEvent(WTContainer container, String containerIdentifier, ResourceEvent.Type type, Optional<String> projectArea) {
		// Only handle events that involve modification
		if (type.equals(ResourceEvent.Type.MODIFIED)) {

			// Store both the project area and its access control info as modified
			getResourceEventStore().store(new ResourceEvent[] {
					ResourceEvent.Type.MODIFIED.of(ResourceSeedType.PROJECT_AREA.seedOf(containerIdentifier, projectArea)),
					ResourceEvent.Type.MODIFIED.of(ResourceSeedType.ACCESS_CONTEXT_LIST.seedOf(containerIdentifier, Optional.empty()))
			});
		}
	}
}
