package com.dorlenex.oslc.app.wc.server.cm.trs;

import com.dorlenex.oslc.app.wc.server.trs.SerializableResourceEvent;
import com.dorlenex.oslc.app.wc.server.trs.TrsEventQueueEntryConsumer;
import com.dorlenex.oslc.app.wc.server.trs.WindchillTrsService;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import java.util.ArrayList;
import java.util.Optional;

import wt.inf.container.WTContainer;

/**
 * 
 * Manages the storage of the events into the OSLC4J framework, calling
 * implemented store operation for each item type of WT product
 *
 *
 * {@link TrsEventQueueEntryConsumer}
 *
 */
public class CMTrsEventQueueEntryConsumer extends TrsEventQueueEntryConsumer {
	/**
	 * The queue name ties this consumer to the CM event queue. The CM store synchronizer then
	 * receives the stored events.
	 */
	private static final String QUEUE_NAME = "OslcConnectTRSCmEvent"; //$NON-NLS-1$

	/**
	 * Private, so events only enter through consume(). Each call builds a fresh consumer.
	 */
	private CMTrsEventQueueEntryConsumer() {
		super(QUEUE_NAME, WindchillTrsService.getCmWindchillTrsStoreSynchronizer().getResourceEventStore());
	}

	public static void consume(ArrayList<SerializableResourceEvent> serializedEvents) {
		(new CMTrsEventQueueEntryConsumer()).accept(serializedEvents);
	}

	/**
	 * For CM, product-level events are dropped on purpose; only events for individual resources
	 * are stored.
	 */
	@Override
	protected void consumeProductEvent(WTContainer container, String containerIdentifier, ResourceEvent.Type type,
			Optional<String> projectArea) {
		// nothing to consume for product events
	}

}
