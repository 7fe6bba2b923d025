/*
 * Converts between the TRS model objects and the ORM entities, in both directions. New entities
 * come from the OrmFeedDomain passed in, so each feed's own subclass is filled. Dates are stored
 * as epoch milliseconds and rebuilt with new Date, and a missing project id becomes a null column
 * that comes back as an empty Optional. Integer orders are widened to long when stored and
 * narrowed with Math.toIntExact when read, which throws ArithmeticException outside int range.
 */
package com.dorlenex.oslc.server.orm.internal.trs;

import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.services.TrsServiceControl;

import java.net.URI;
import java.util.Date;
import java.util.Optional;

class TrsEntities {

	/**
	 * Leaves eventOrder null, which reads back as order -1, and leaves id to the sequence; the
	 * event type is stored as its numeric id.
	 */
	public static ChangeEventEntity toTrsChangeEvent(ResourceEvent resourceEvent, OrmFeedDomain storage) {
		ChangeEventEntity event = storage.createChangeEvent();
		event.time = resourceEvent.getTime().getTime();
		event.type = resourceEvent.getType().getId();
		event.resourceProjectId = resourceEvent.getResourceSeed().getProjectAreaId().orElse(null);
		event.resourceSeed = resourceEvent.getResourceSeed().getId();
		event.resourceType = resourceEvent.getResourceSeed().getType();
		return event;
	}
	
	/**
	 * Same mapping as above, plus the seed's order widened to long.
	 */
	public static ChangeEventEntity toTrsChangeEvent(ChangeEventSeed changeEventSeed, OrmFeedDomain storage) {
		ChangeEventEntity event = storage.createChangeEvent();
		event.time = changeEventSeed.getResourceEvent().getTime().getTime();
		event.type = changeEventSeed.getResourceEvent().getType().getId();
		event.resourceProjectId = changeEventSeed.getResourceEvent().getResourceSeed().getProjectAreaId().orElse(null);
		event.resourceSeed = changeEventSeed.getResourceEvent().getResourceSeed().getId();
		event.resourceType = changeEventSeed.getResourceEvent().getResourceSeed().getType();
		event.eventOrder = (long) changeEventSeed.getOrder();
		return event;
	}
	
	public static BaseMemberEntity toTrsBaseMember(ResourceSeed resourceSeed, OrmFeedDomain storage) {
		BaseMemberEntity baseMember = storage.createBaseMember();
		baseMember.resourceSeed = resourceSeed.getId();
		baseMember.resourceType = resourceSeed.getType();
		baseMember.resourceProjectId = resourceSeed.getProjectAreaId().orElse(null);
		return baseMember;
	}
	
	/**
	 * Fills an existing entity in place, leaving feedId and corrupted untouched so that the row
	 * keeps its identity and corruption flag. Null dates and a null cutoff event become null
	 * columns.
	 */
	public static void populateTrsControl(TrsServiceControl trsServiceControl, ServiceControlEntity trsControl) {
		trsControl.baseUpdate = trsServiceControl.getBaseUpdate() == null ? null : trsServiceControl.getBaseUpdate().getTime();
		trsControl.baseCutoffEvent = trsServiceControl.getBaseCutoffEvent() == null ? null : (long) trsServiceControl.getBaseCutoffEvent().getOrder();
		trsControl.changeLogUpdate = trsServiceControl.getChangeLogUpdate() == null ? null : trsServiceControl.getChangeLogUpdate().getTime();
		trsControl.lastBaseMemberId = trsServiceControl.getLastBaseMemberId();
		trsControl.lastEventOrder = (long) trsServiceControl.getLastEventOrder();
		trsControl.buildUser = trsServiceControl.getLastBuilderUser();
	}
	
	/**
	 * baseCutoffEvent is not read back here. A null lastBaseMemberId becomes 0L and a null
	 * lastEventOrder becomes 0.
	 */
	public static TrsServiceControl toTrsServiceControl(ServiceControlEntity trsControl, URI domain) {
		TrsServiceControl trsServiceControl = new TrsServiceControl(domain);
		trsServiceControl.setBaseUpdate(trsControl.baseUpdate == null ? null : new Date(trsControl.baseUpdate));
		trsServiceControl.setChangeLogUpdate(trsControl.changeLogUpdate == null ? null : new Date(trsControl.changeLogUpdate));
		trsServiceControl.setLastBaseMemberId(trsControl.lastBaseMemberId == null ? 0L : trsControl.lastBaseMemberId);
		// toIntExact throws when a stored order does not fit an int, for example 3000000000.
		trsServiceControl.setLastEventOrder(trsControl.lastEventOrder == null ? 0 : Math.toIntExact(trsControl.lastEventOrder));
		trsServiceControl.setLastBuilderUser(trsControl.buildUser);
		return trsServiceControl;
	}
	
	public static ResourceSeed toResourceSeed(BaseMemberEntity baseMember) {
		return ResourceSeed.of(baseMember.resourceSeed, baseMember.resourceType, Optional.ofNullable(baseMember.resourceProjectId));
	}

	/**
	 * A null eventOrder becomes order -1 instead of failing in toIntExact.
	 */
	public static ChangeEventSeed toChangeEventSeed(ChangeEventEntity trsChangeEvent) {
		return ChangeEventSeed.of(toResourceEvent(trsChangeEvent), Optional.ofNullable(trsChangeEvent.eventOrder).map(Math::toIntExact).orElse(-1));
	}
	
	private static ResourceEvent toResourceEvent(ChangeEventEntity trsChangeEvent) {
		return ResourceEvent.Type.valueOfId(trsChangeEvent.type).of(toResourceSeed(trsChangeEvent), new Date(trsChangeEvent.time));
	}

	private static ResourceSeed toResourceSeed(ChangeEventEntity trsChangeEvent) {
		return ResourceSeed.of(trsChangeEvent.resourceSeed, trsChangeEvent.resourceType, Optional.ofNullable(trsChangeEvent.resourceProjectId));
	}

	private TrsEntities() {

	}
}
