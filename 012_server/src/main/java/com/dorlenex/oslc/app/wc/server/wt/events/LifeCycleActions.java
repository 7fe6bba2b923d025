/*
 * Shared helpers for handlers that receive a collection of Windchill objects. executeAction
 * narrows the collection to one type, turns each ObjectReference into its object and passes it to
 * a callback. executeTRSAction wraps that callback so it runs only for objects that isProductInTrs
 * accepts. isProductInTrs accepts association rows and calculated attribute definitions outright,
 * and otherwise looks up associations for the object's container. isCheckedOut reports whether a
 * revision-controlled object is in the checked-out work-in-progress state. Implementers supply
 * accept and call these helpers on the collection they are given.
 */
package com.dorlenex.oslc.app.wc.server.wt.events;

import com.ptc.core.lwc.server.LWCCalculatableAttDefinition;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.process.db.OslcProjectAssociation;
import com.dorlenex.oslc.app.wc.server.process.db.OslcProjectAssociationDbOperation;

import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.enterprise.RevisionControlled;
import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContainer;
import wt.util.WTException;
import wt.vc.wip.CheckoutInfo;
import wt.vc.wip.WorkInProgressState;

public interface LifeCycleActions extends Consumer<WTCollection> {
	/**
	 * Interface fields are implicitly public static final, so implementers that declare no logger
	 * of their own log through this one.
	 */
	static final Logger LOGGER = LoggerFactory.getLogger(LifeCycleActions.class);
	
	/**
	 * Returns without calling the callback when subCollection gives null or an empty collection.
	 * An exception thrown by the callback is not caught here, so it ends the loop and skips the
	 * objects not yet visited.
	 */
	default <T extends WTObject> void executeAction(Class<T> objectType,WTCollection windchillObjects, Consumer<T> action) {
		WTCollection typedObjectCollection = windchillObjects.subCollection(objectType);
		if (typedObjectCollection == null || typedObjectCollection.isEmpty()) {
			return;
		}
		for (Object wtObjectRef : typedObjectCollection) {
			// The cast is unchecked, but subCollection has already narrowed the elements to
			// objectType.
			@SuppressWarnings("unchecked")
			T wtObject = (T) ((ObjectReference) wtObjectRef).getObject();
			LOGGER.debug("executing action on object {}", wtObject);
			action.accept(wtObject);
		}
	}

	/**
	 * A failure in the TRS check is logged and only that object is skipped, and the loop goes on
	 * to the next one. Exceptions thrown by the action itself are not caught here and still
	 * propagate through executeAction.
	 */
	default <T extends WTObject> void executeTRSAction(Class<T> objectType,WTCollection windchillObjects, Consumer<T> action) {
		executeAction(objectType, windchillObjects, wtObject -> {
			try {
				if (!isProductInTrs(wtObject)) {
					return;
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				return;
			}
			LOGGER.debug("TRS action will be executed on object {}", wtObject);
			action.accept(wtObject);
		});
	}
	
	default boolean isProductInTrs(WTObject wtObject) throws WTException {
		// Association rows and calculated attribute definitions skip the container lookup and
		// always count as included.
		if ((wtObject instanceof OslcProjectAssociation) || (wtObject instanceof LWCCalculatableAttDefinition)) {
			return true;
		}
		WTContainer container = WindchillObjectUtils.getContainer(wtObject);
		List<OslcProjectAssociation> associations = new OslcProjectAssociationDbOperation().getAssociationsFromContainer(container);
		// True when the object's container has at least one association. Each call builds a new DB
		// operation and queries it again.
		boolean result = !associations.isEmpty();
		if (!result) {
			LOGGER.debug("Object {} is a product or library/ belongs to a product or library not in TRS", wtObject);
		}
		return result;	
	}
	
	/**
	 * Takes Object, so any type can be passed. Objects that are not RevisionControlled, or that
	 * have no checkout info, give false.
	 */
	default boolean isCheckedOut(Object wtObject) {
		if (!(wtObject instanceof  RevisionControlled)) {
			return false;
		}
		RevisionControlled revisionedObject = (RevisionControlled) wtObject;
		CheckoutInfo chkInfo = revisionedObject.getCheckoutInfo();
		if (chkInfo == null) {
			return false;
		}
		boolean result  =  WorkInProgressState.CHECKED_OUT.equals(chkInfo.getState());
		if (result) {
			LOGGER.debug("object in checked out state: {}",wtObject);
		}
		return result;
	}
}
