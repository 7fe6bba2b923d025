/*
 * Adapts a Windchill service event listener to a Consumer<WTCollection>. The target of each
 * vetoable multi-object event is passed to the consumer, either directly when it is a WTCollection
 * or as the values of a WTValuedHashMap. Targets of any other type are ignored. Any exception,
 * including a failed cast to KeyedEvent, is logged and rethrown as a WTException.
 */
package com.dorlenex.oslc.app.wc.server.wt.events;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.events.KeyedEvent;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedHashMap;
import wt.services.ServiceEventListenerAdapter;
import wt.util.WTException;

class LifecycleEventListener extends ServiceEventListenerAdapter {
	private static final Logger LOGGER = LoggerFactory.getLogger(LifecycleEventListener.class);
	private final Consumer<WTCollection> action;
	
	/**
	 * serviceId goes to the adapter superclass. action receives each event's objects and is
	 * typically one of the Lifecycle*Actions handlers.
	 */
	public LifecycleEventListener(String serviceId,Consumer<WTCollection> action) {
		super(serviceId);
		this.action = action;
	}
	
	@Override
    public void notifyVetoableMultiObjectEvent (Object event) throws WTException {
		
		try {
			KeyedEvent objectEvent = (KeyedEvent) event;
			Object eventTarget = objectEvent.getEventTarget();
			LOGGER.debug("new lifecycle event for windchill object detected of type: {}",objectEvent.getEventType());
			if(eventTarget instanceof WTCollection) {
				action.accept(((WTCollection)eventTarget));
			} else if (eventTarget instanceof WTValuedHashMap) {
				// For a map target, only its values are passed on, as a collection.
				action.accept(((WTValuedHashMap)eventTarget).wtValues());
			}
		}catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			// Only the message is carried into the new WTException, not the cause; the full stack
			// trace is written by the log call above.
			throw new WTException(e.getMessage());
		}
		
	}

}
