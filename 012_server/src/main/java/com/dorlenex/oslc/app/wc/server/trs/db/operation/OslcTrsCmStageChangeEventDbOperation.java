/*
 * Converts between OslcTrsCmStageChangeEvent rows and ResourceEvent for the stage-event base
 * class, tagging each new row with the given stage value.
 */
package com.dorlenex.oslc.app.wc.server.trs.db.operation;

import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsCmStageChangeEvent;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;

public class OslcTrsCmStageChangeEventDbOperation extends AbstractOslcTrsStageChangeEventDbOperation<OslcTrsCmStageChangeEvent> {
	
	public OslcTrsCmStageChangeEventDbOperation() {
		super(OslcTrsCmStageChangeEvent.class);
	}

	@Override
	public OslcTrsCmStageChangeEvent convertResourceEvent(String stage, ResourceEvent event) {
		// The stage string becomes the row's stageId; the base class collects only rows whose
		// stageId is null.
		OslcTrsCmStageChangeEvent oslcTrsCmStageChangeEvent = new OslcTrsCmStageChangeEvent(stage, event.getResourceSeed().getId(), event.getResourceSeed().getType(), event.getType().getId());
		
		setContainer(event.getResourceSeed().getProjectAreaId(), oslcTrsCmStageChangeEvent);
		
		return oslcTrsCmStageChangeEvent;
	}	
	
	@Override
	public ResourceEvent toResourceEvent(OslcTrsCmStageChangeEvent event) {
		// The project area part is read from the row's container through getContainerShortOid.
		ResourceSeed resourceSeed = ResourceSeed.of(event.getResourceSeed(), event.getResourceType(), WindchillObjectUtils.getContainerShortOid(event));
		ResourceEvent.Type eventType = ResourceEvent.Type.valueOfId(event.getEventType());			
		// The time comes from the row's creation stamp, which the base class also uses for
		// ordering and the cutoff.
		return eventType.of(resourceSeed, event.getCreateTimestamp());
	}
}
