/*
 * Reacts to store events by running one check per object type in a fixed order: parts, change
 * requests, change notices, problem reports, OSLC links, global and local configurations, then
 * local and global custom attribute definitions. Each check filters the collection by type, and
 * every notification goes through the TRS check. The one exception is the cloning step for parts,
 * which runs for every stored part. The first exception that reaches accept ends the sequence and
 * skips the checks after it. That exception is logged under POST_STORE and not rethrown.
 */
package com.dorlenex.oslc.app.wc.server.wt.events;

import com.ptc.core.lwc.server.LWCFlexAttDefinition;
import com.ptc.core.lwc.server.LWCIBAAttDefinition;
import com.dorlenex.oslc.app.wc.server.am.trs.AMTrsListenerOperation;
import com.dorlenex.oslc.app.wc.server.cm.trs.CMTrsListenerOperation;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.TrsListenerOperation;

import wt.change2.WTChangeIssue;
import wt.change2.WTChangeOrder2;
import wt.change2.WTChangeRequest2;
import wt.fc.collections.WTCollection;
import wt.part.WTPart;

class LifecycleCreateActions implements LifeCycleActions {

	@Override
	public void accept(WTCollection wtCollection){
		// The order matters: for example, a failure in checkPartCreated means no change-object,
		// link, configuration or attribute notifications are sent for this collection.
		try {
			checkPartCreated(wtCollection);
			checkChangeRequestCreated(wtCollection);
			checkChangeNoticeCreated(wtCollection);
			checkProblemReportCreated(wtCollection);
			checkOslcLinksCreated(wtCollection);
			checkOslcGlobalConfigurationCreated(wtCollection);
			checkOslcLocalConfigurationCreated(wtCollection);
			checkLocalCustomAttributeCreated(wtCollection);
			checkGlobalCustomAttributeCreated(wtCollection);
		}catch (Exception e) {
			LOGGER.error("Unexpected error during {} event listener","POST_STORE",e);
		}	
	}
	
	private void checkChangeRequestCreated(WTCollection wtCollection) {
		// Change requests, change notices and problem reports all go to the same
		// newWindchillArtifact call; only the type filter differs.
		executeTRSAction(WTChangeRequest2.class, wtCollection,wtObject -> new CMTrsListenerOperation().newWindchillArtifact(wtObject));
	}
	
	private void checkChangeNoticeCreated(WTCollection wtCollection) {
		executeTRSAction(WTChangeOrder2.class, wtCollection,wtObject -> new CMTrsListenerOperation().newWindchillArtifact(wtObject));
	}
	
	private void checkProblemReportCreated(WTCollection wtCollection) {
		executeTRSAction(WTChangeIssue.class, wtCollection,wtObject -> new CMTrsListenerOperation().newWindchillArtifact(wtObject));
	}


	private void checkPartCreated(WTCollection wtCollection) {
		// Cloning of links and global configurations runs for every stored part, with no TRS
		// filter. It also runs for the whole collection before any part is passed to the TRS
		// notification below.
		executeAction(WTPart.class, wtCollection, wtObject -> {
			new OslcLinkDbOperation().clone(wtObject);
			new OslcGlobalConfigurationDbOperation().clone(wtObject);
		});
		executeTRSAction(WTPart.class, wtCollection,wtObject -> new  AMTrsListenerOperation().newWindchillArtifact(wtObject));
	}

	private void checkOslcLinksCreated(WTCollection wtCollection) {
		// Link creation is reported through changeOslcLink, the same call the delete handler uses.
		executeTRSAction(OslcLink.class, wtCollection,wtObject -> new  TrsListenerOperation().changeOslcLink(wtObject));
	}
	

	private void checkOslcGlobalConfigurationCreated(WTCollection wtCollection) {
		executeTRSAction(OslcGlobalConfiguration.class, wtCollection,wtObject -> new  TrsListenerOperation().newOslcGlobalConfiguration(wtObject));
	}
	
	private void checkOslcLocalConfigurationCreated(WTCollection wtCollection) {
		executeTRSAction(OslcLocalConfiguration.class, wtCollection,wtObject -> new  TrsListenerOperation().newOslcLocalConfiguration(wtObject));

	}

	private void checkGlobalCustomAttributeCreated(WTCollection wtCollection) {
		// Both kinds of attribute definition go to crudCustomAttribute, the same call the modify
		// and delete handlers use. In accept, the local check runs before the global one.
		executeTRSAction(LWCIBAAttDefinition.class, wtCollection,wtObject -> new TrsListenerOperation().crudCustomAttribute(wtObject));
	}

	private void checkLocalCustomAttributeCreated(WTCollection wtCollection) {
		executeTRSAction(LWCFlexAttDefinition.class, wtCollection,wtObject -> new TrsListenerOperation().crudCustomAttribute(wtObject));
	}

}
