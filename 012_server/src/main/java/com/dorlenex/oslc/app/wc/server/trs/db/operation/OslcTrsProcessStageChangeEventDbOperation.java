/*
 * Converts between OslcTrsProcessStageChangeEvent rows and ResourceEvent for the stage-event base
 * class, tagging each new row with the given stage value.
 */
package com.dorlenex.oslc.app.wc.server.trs.db.operation;

import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsProcessStageChangeEvent;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;

public class OslcTrsProcessStageChangeEventDbOperation extends AbstractOslcTrsStageChangeEventDbOperation<OslcTrsProcessStageChangeEvent> {
	
	public OslcTrsProcessStageChangeEventDbOperation() {
		super(OslcTrsProcessStageChangeEvent.class);
	}

	@Override
	public OslcTrsProcessStageChangeEvent convertResourceEvent(String stage, ResourceEvent event) {
		// The stage string becomes the row's stageId; the base class collects only rows whose
		// stageId is null, so a non-null stage hides the row until clearStageId resets it.
		OslcTrsProcessStageChangeEvent oslcTrsProcessStageChangeEvent = new OslcTrsProcessStageChangeEvent(stage, event.getResourceSeed().getId(), event.getResourceSeed().getType(), event.getType().getId());
		
		setContainer(event.getResourceSeed().getProjectAreaId(), oslcTrsProcessStageChangeEvent);
		
		return oslcTrsProcessStageChangeEvent;
	}	
	
	@Override
	public ResourceEvent toResourceEvent(OslcTrsProcessStageChangeEvent event) {
		// The project area part is read from the row's container through getContainerShortOid.
		ResourceSeed resourceSeed = ResourceSeed.of(event.getResourceSeed(), event.getResourceType(), WindchillObjectUtils.getContainerShortOid(event));
		ResourceEvent.Type eventType = ResourceEvent.Type.valueOfId(event.getEventType());			
		// The time comes from the row's creation stamp, which the base class also uses for
		// ordering and the cutoff.
		return eventType.of(resourceSeed, event.getCreateTimestamp());
	}
}
