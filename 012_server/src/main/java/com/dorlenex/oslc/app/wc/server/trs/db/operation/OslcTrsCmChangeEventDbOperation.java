/*
 * Maps OslcTrsCmChangeEvent rows to and from ResourceEvent and ChangeEventSeed for the
 * change-event superclass, carrying the stored event order with each event.
 */
package com.dorlenex.oslc.app.wc.server.trs.db.operation;

import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsCmChangeEvent;
import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;

public class OslcTrsCmChangeEventDbOperation extends AbstractOslcTrsChangeEventDbOperation<OslcTrsCmChangeEvent> {
	
	public OslcTrsCmChangeEventDbOperation() {
		super(OslcTrsCmChangeEvent.class);
	}
	
	@Override
	public ChangeEventSeed convertChangeEvent(OslcTrsCmChangeEvent item) {
		// Pairs the converted event with the order stored on the row, so the seed keeps the
		// sequence the row was written with.
		return ChangeEventSeed.of(toResourceEvent(item), item.getEventOrder());
	}

	@Override
	protected int getEventOrder(OslcTrsCmChangeEvent item) {
		return item.getEventOrder();
	}

	@Override
	public ResourceEvent toResourceEvent(OslcTrsCmChangeEvent event) {
		// The project area part comes from the row's container through getContainerShortOid, not
		// from a stored string.
		ResourceSeed resourceSeed = ResourceSeed.of(event.getResourceSeed(), event.getResourceType(), WindchillObjectUtils.getContainerShortOid(event));
		// The stored integer is mapped back to a type by its id, the reverse of the
		// getType().getId() used when writing.
		ResourceEvent.Type eventType = ResourceEvent.Type.valueOfId(event.getEventType());			
		// The event time is the row's creation timestamp, because convertResourceEvent stores no
		// time from the incoming event.
		return eventType.of(resourceSeed, event.getCreateTimestamp());
	}
	
	@Override
	public OslcTrsCmChangeEvent convertResourceEvent(int order, ResourceEvent event) {
		OslcTrsCmChangeEvent oslcTrsCmChangeEvent = new OslcTrsCmChangeEvent(order, event.getResourceSeed().getId(), event.getResourceSeed().getType(), event.getType().getId());
		// Container failures are only logged by setContainer, so the row is returned even without
		// a container.
		setContainer(event.getResourceSeed().getProjectAreaId(), oslcTrsCmChangeEvent);
		return oslcTrsCmChangeEvent;
	}
}
