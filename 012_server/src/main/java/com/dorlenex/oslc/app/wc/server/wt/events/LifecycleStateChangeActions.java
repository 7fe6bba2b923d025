/*
 * Fans a lifecycle state-change event out to per-type handlers. accept runs four checks in a fixed
 * order over the same collection, and each check passes one class and a callback to
 * executeTRSAction. Change requests, change notices and problem reports share a
 * TrsListenerOperation callback, while parts go to AMTrsListenerOperation.
 */
package com.dorlenex.oslc.app.wc.server.wt.events;

import com.dorlenex.oslc.app.wc.server.am.trs.AMTrsListenerOperation;
import com.dorlenex.oslc.app.wc.server.trs.TrsListenerOperation;

import wt.change2.ChangeIssue;
import wt.change2.ChangeOrder2;
import wt.change2.ChangeRequest2;
import wt.fc.collections.WTCollection;
import wt.part.WTPart;

/**
 * Map SM State change event in WC server to OSLC TRS Operations. 
 */
class LifecycleStateChangeActions implements LifeCycleActions {

	@Override
	public void accept( WTCollection wtCollection ) {
		// Any exception from any check is logged and swallowed, so a failure in an earlier check
		// also skips every check after it in the same call.
		try {
			checkChangeRequestLifecycleStateChanged( wtCollection );
			checkChangeNoticeLifecycleStateChanged( wtCollection );
			checkProblemReportLifecycleStateChanged( wtCollection );
			checkPartLifecycleStateChanged( wtCollection );
		} catch( Exception e ) {
			// ensure not to throw exceptions as it might break existing processes 	
			LOGGER.error( "Unexpected error during {} event listener", "STATE_CHANGE", e );
		}
	}

	private void checkChangeRequestLifecycleStateChanged(WTCollection wtCollection) {
		// The lambda builds a new operation object each time it is invoked instead of sharing one.
		executeTRSAction( ChangeRequest2.class, wtCollection, wtObject -> new TrsListenerOperation().lifecycleStateChanged( wtObject ) );
	}

	private void checkChangeNoticeLifecycleStateChanged(WTCollection wtCollection) {
		executeTRSAction( ChangeOrder2.class, wtCollection, wtObject -> new TrsListenerOperation().lifecycleStateChanged( wtObject ) );
	}

	private void checkProblemReportLifecycleStateChanged(WTCollection wtCollection) {
		executeTRSAction( ChangeIssue.class, wtCollection, wtObject -> new TrsListenerOperation().lifecycleStateChanged( wtObject ) );
	}

	private void checkPartLifecycleStateChanged(WTCollection wtCollection) {
		executeTRSAction( WTPart.class, wtCollection, wtObject -> new AMTrsListenerOperation().lifecycleStateChanged( wtObject ) );
	}
}
