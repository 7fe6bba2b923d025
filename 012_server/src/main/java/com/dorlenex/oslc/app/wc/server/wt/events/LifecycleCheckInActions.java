/*
 * Handles check-in events by passing each WTPart that passes the TRS check to
 * AMTrsListenerOperation.checkedInPart. Errors are logged under the POST_CHECKIN label and are not
 * rethrown.
 */
package com.dorlenex.oslc.app.wc.server.wt.events;

import com.dorlenex.oslc.app.wc.server.am.trs.AMTrsListenerOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.collections.WTCollection;
import wt.part.WTPart;

class LifecycleCheckInActions implements LifeCycleActions {
	/**
	 * This private logger hides the LOGGER field inherited from LifeCycleActions.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(LifecycleCheckInActions.class);
	@Override
	public void accept(WTCollection wtCollection){
		try {
			checkPartCheckedIn(wtCollection);
		}catch (Exception e) {
			LOGGER.error("Unexpected error during {} event listener","POST_CHECKIN",e);
		}
	}
	
	private void checkPartCheckedIn(WTCollection wtCollection) {
		executeTRSAction(WTPart.class, wtCollection,wtObject -> new AMTrsListenerOperation().checkedInPart(wtObject));
	}

	

}
