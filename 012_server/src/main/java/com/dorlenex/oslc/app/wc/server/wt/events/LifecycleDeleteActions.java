/*
 * Reacts to delete events by reporting each deleted object to the listener operation for its type.
 * Parts go to the AM operation, change requests, notices and problem reports go to the CM
 * operation, and links, configurations and custom attribute definitions go to the generic TRS
 * operation. Every check goes through executeTRSAction, so objects whose container has no
 * association are skipped. The checks run in the order listed in accept. The first exception that
 * escapes stops the rest and is logged under POST_DELETE without being rethrown.
 */
package com.dorlenex.oslc.app.wc.server.wt.events;

import com.ptc.core.lwc.server.LWCFlexAttDefinition;
import com.ptc.core.lwc.server.LWCIBAAttDefinition;
import com.dorlenex.oslc.app.wc.server.am.trs.AMTrsListenerOperation;
import com.dorlenex.oslc.app.wc.server.cm.trs.CMTrsListenerOperation;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.trs.TrsListenerOperation;

import wt.change2.WTChangeIssue;
import wt.change2.WTChangeOrder2;
import wt.change2.WTChangeRequest2;
import wt.fc.collections.WTCollection;
import wt.part.WTPart;

class LifecycleDeleteActions implements LifeCycleActions {
	
	@Override
	public void accept(WTCollection windchillObjects){
		try {
			checkPartDeleted(windchillObjects);
			checkChangeRequestDeleted(windchillObjects);
			checkChangeNoticeDeleted(windchillObjects);
			checkProblemReportDeleted(windchillObjects);
			checkOslcLinksDeleted(windchillObjects);
			checkOslcGlobalConfigurationDeleted(windchillObjects);
			checkOslcLocalConfigurationDeleted(windchillObjects);
			checkLocalCustomAttributeDeleted(windchillObjects);
			checkGlobalCustomAttributeDeleted(windchillObjects);
		}catch (Exception e) {
			LOGGER.error("Unexpected error during {} event listener","POST_DELETE",e);
		}
	}
	
	private void checkChangeRequestDeleted(WTCollection wtCollection) {
		// The three change types share deletedWindchillArtifact and differ only in the class used
		// to filter the collection.
		executeTRSAction(WTChangeRequest2.class, wtCollection,wtObject -> new CMTrsListenerOperation().deletedWindchillArtifact(wtObject));
	}
	
	private void checkChangeNoticeDeleted(WTCollection wtCollection) {
		executeTRSAction(WTChangeOrder2.class, wtCollection,wtObject -> new CMTrsListenerOperation().deletedWindchillArtifact(wtObject));
	}
	
	private void checkProblemReportDeleted(WTCollection wtCollection) {
		executeTRSAction(WTChangeIssue.class, wtCollection,wtObject -> new CMTrsListenerOperation().deletedWindchillArtifact(wtObject));
	}

	private void checkPartDeleted(WTCollection wtCollection) {
		// Unlike creation, nothing is cloned or cleaned up for parts here; link and configuration
		// removal happens in the pre-delete handler.
		executeTRSAction(WTPart.class, wtCollection, wtObject -> new AMTrsListenerOperation().deletedWindchillArtifact(wtObject));
	}

	private void checkOslcLinksDeleted(WTCollection wtCollection) {
		// Deletion of a link is reported through changeOslcLink, the same call used on creation,
		// and not through a delete-specific call.
		executeTRSAction(OslcLink.class, wtCollection,wtObject -> new  TrsListenerOperation().changeOslcLink(wtObject));
	}

	private void checkOslcGlobalConfigurationDeleted(WTCollection wtCollection) {
		// Global and local configurations have their own delete calls, unlike links and attribute
		// definitions.
		executeTRSAction(OslcGlobalConfiguration.class, wtCollection,wtObject -> new  TrsListenerOperation().deletedOslcGlobalConfiguration(wtObject));
	}
	
	private void checkOslcLocalConfigurationDeleted(WTCollection wtCollection) {
		executeTRSAction(OslcLocalConfiguration.class, wtCollection,wtObject -> new  TrsListenerOperation().deletedOslcLocalConfiguration(wtObject));

	}

	private void checkGlobalCustomAttributeDeleted(WTCollection wtCollection) {
		// Attribute definitions go to crudCustomAttribute, as they do on create and modify.
		executeTRSAction(LWCIBAAttDefinition.class, wtCollection,wtObject -> new TrsListenerOperation().crudCustomAttribute(wtObject));
	}
	
	private void checkLocalCustomAttributeDeleted(WTCollection wtCollection) {
		executeTRSAction(LWCFlexAttDefinition.class, wtCollection,wtObject -> new TrsListenerOperation().crudCustomAttribute(wtObject));
	}

}
