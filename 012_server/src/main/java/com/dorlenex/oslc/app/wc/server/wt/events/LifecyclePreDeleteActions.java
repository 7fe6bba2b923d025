/*
 * Runs before deletion and can block it. For parts, it deletes OSLC links when the part is checked
 * out or its container passes isGcEnabled; otherwise it throws a RuntimeException carrying
 * Messages.Link_exists if links remain. For change requests, notices and problem reports, any link
 * blocks the deletion. Global configurations are deleted for all four types. Unlike the other
 * handlers, accept has no try/catch and uses executeAction without a TRS filter, so the exception
 * reaches LifecycleEventListener, which rethrows it as a WTException.
 */
package com.dorlenex.oslc.app.wc.server.wt.events;

import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDbOperation;
import com.dorlenex.oslc.app.wc.server.process.nls.Messages;

import wt.change2.WTChangeIssue;
import wt.change2.WTChangeOrder2;
import wt.change2.WTChangeRequest2;
import wt.fc.collections.WTCollection;
import wt.part.WTPart;

class LifecyclePreDeleteActions implements LifeCycleActions {
	
	@Override
	public void accept(WTCollection wtCollection){
		// Link checks run before configuration deletion for each type. For example, if a part
		// throws, no configurations are deleted and no change-object checks run.
		checkPartHasOslcLinks(wtCollection);
		checkPartHasOslcGlobalCOnfigurations(wtCollection);
		checkChangeRequestHasOslcLinks(wtCollection);
		checkChangeRequestHasOslcGlobalConfigurations(wtCollection);
		checkChangeNoticeHasOslcLinks(wtCollection);
		checkChangeNoticeHasOslcGlobalConfigurations(wtCollection);
		checkProblemReportHasOslcLinks(wtCollection);
		checkProblemReportHasOslcGlobalConfigurations(wtCollection);
	}

	private void checkPartHasOslcLinks(WTCollection wtCollection) {
		executeAction(WTPart.class, wtCollection,wtObject -> {
			 // Each part is handled in turn, so links of earlier parts in the same collection may
			 // already have been deleted by the time a later part throws.
			 if(isCheckedOut(wtObject) || WindchillObjectUtils.isGcEnabled(WindchillObjectUtils.getContainer(wtObject))) {
				 new OslcLinkDbOperation().deleteOslcLink(wtObject);
			 } else if (new OslcLinkDbOperation().hasLinks(wtObject)) {
				 // The exception message is the text of Messages.Link_exists.
				 throw new RuntimeException(Messages.Link_exists);  
			 }
		});
	}

	private void checkPartHasOslcGlobalCOnfigurations(WTCollection wtCollection) {
		// Runs only after every part has passed the link check, and deletes configurations with no
		// further condition.
		executeAction(WTPart.class, wtCollection,wtObject -> new OslcGlobalConfigurationDbOperation().delete(wtObject));
	}
	
	private void checkChangeRequestHasOslcGlobalConfigurations(WTCollection wtCollection) {
		executeAction(WTChangeRequest2.class, wtCollection,wtObject ->  new OslcGlobalConfigurationDbOperation().delete(wtObject));
	}
	
	private void checkChangeRequestHasOslcLinks(WTCollection wtCollection) {
		// Change objects have no checked-out exemption: any existing link blocks the deletion.
		executeAction(WTChangeRequest2.class, wtCollection,wtObject -> {
			if (new OslcLinkDbOperation().hasLinks(wtObject)) {
				throw new RuntimeException(Messages.Link_exists);
			}
		});
	}

	private void checkChangeNoticeHasOslcGlobalConfigurations(WTCollection wtCollection) {
		executeAction(WTChangeOrder2.class, wtCollection,wtObject ->  new OslcGlobalConfigurationDbOperation().delete(wtObject));
	}
	
	private void checkChangeNoticeHasOslcLinks(WTCollection wtCollection) {
		executeAction(WTChangeOrder2.class, wtCollection,wtObject -> {
			if (new OslcLinkDbOperation().hasLinks(wtObject)) {
				throw new RuntimeException(Messages.Link_exists);
			}
		});
	}
	
	private void checkProblemReportHasOslcGlobalConfigurations(WTCollection wtCollection) {
		executeAction(WTChangeIssue.class, wtCollection,wtObject ->  new OslcGlobalConfigurationDbOperation().delete(wtObject));
	}
	
	private void checkProblemReportHasOslcLinks(WTCollection wtCollection) {
		executeAction(WTChangeIssue.class, wtCollection,wtObject -> {
			if (new OslcLinkDbOperation().hasLinks(wtObject)) {
				throw new RuntimeException(Messages.Link_exists);
			}
		});
	}
}
