/*
 * Stores TRS creation and deletion events for deliverables in the change management namespace.
 * Each method builds a DELIVERABLE seed and passes it to the inherited storeResourceEvents.
 */
package com.dorlenex.oslc.app.wc.server.cm.trs;

import com.dorlenex.oslc.app.wc.server.trs.AsynchronousTrsEventRequest;
import com.dorlenex.oslc.app.wc.server.trs.ResourceSeedType;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import java.util.Optional;

/**
 * 
 * Manages the storing of Windchill TRS Event on after commit in the OSLC4j Framework
 *
 *
 * {@link AsynchronousTrsEventRequest}
 *
 */
public class CMTrsEventRequest extends AsynchronousTrsEventRequest {

	/**
	 * The CM namespace URI is handed to the superclass for the events this request stores.
	 */
	public CMTrsEventRequest() {
		super("http://open-services.net/ns/cm#"); //$NON-NLS-1$
	}

	/**
	 * deletedDeliverable below is identical except that it uses the DELETED event type.
	 */
	public void createdDeliverable(String identifier, String containerIdentifier) {
		storeResourceEvents(ResourceEvent.Type.CREATED
				.of(ResourceSeedType.DELIVERABLE.seedOf(identifier, Optional.of(containerIdentifier))));
	}

	public void deletedDeliverable(String identifier, String containerIdentifier) {
		storeResourceEvents(ResourceEvent.Type.DELETED
				.of(ResourceSeedType.DELIVERABLE.seedOf(identifier, Optional.of(containerIdentifier))));
	}

}
