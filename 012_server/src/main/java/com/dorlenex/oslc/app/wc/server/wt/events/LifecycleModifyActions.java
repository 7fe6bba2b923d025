/*
 * Reacts to modify events by sending each modified object to a call chosen by its type. Part
 * masters and the master objects of change requests, notices and problem reports go to
 * modifiedMaster. Change request, notice and problem report objects go to the CM
 * modifiedWindchillArtifact call. Products and libraries go to modifiedContainer. Local
 * configurations and custom attribute definitions go to the generic TRS operation. Every route
 * goes through the TRS check. The twelve checks run in the order listed in accept, and an
 * exception that escapes stops the rest and is logged under POST_MODIFY.
 */
package com.dorlenex.oslc.app.wc.server.wt.events;

import com.ptc.core.lwc.server.LWCFlexAttDefinition;
import com.ptc.core.lwc.server.LWCIBAAttDefinition;
import com.dorlenex.oslc.app.wc.server.am.trs.AMTrsListenerOperation;
import com.dorlenex.oslc.app.wc.server.cm.trs.CMTrsListenerOperation;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.trs.TrsListenerOperation;

import wt.change2.WTChangeIssue;
import wt.change2.WTChangeIssueMaster;
import wt.change2.WTChangeOrder2;
import wt.change2.WTChangeOrder2Master;
import wt.change2.WTChangeRequest2;
import wt.change2.WTChangeRequest2Master;
import wt.fc.collections.WTCollection;
import wt.inf.library.WTLibrary;
import wt.part.WTPartMaster;
import wt.pdmlink.PDMLinkProduct;

class LifecycleModifyActions implements LifeCycleActions {
	
	@Override
	public void accept(WTCollection wtCollection){
		try {
			// Part masters are handled first, so a failure there means the change, container,
			// configuration and attribute checks are skipped for this collection.
			checkPartMasterModified(wtCollection);
			checkChangeRequestUpdated(wtCollection);
			checkChangeRequestRenamed(wtCollection);
			checkChangeNoticeUpdated(wtCollection);
			checkChangeNoticeRenamed(wtCollection);
			checkProblemReportUpdated(wtCollection);
			checkProblemReportRenamed(wtCollection);
			checkProductModified(wtCollection);
			checkLibraryModified(wtCollection);
			checkOslcLocalConfigurationModified(wtCollection);
			checkGlobalCustomAttributeCRUD(wtCollection);
			checkLocalCustomAttributeCRUD(wtCollection);
		}catch (Exception e) {
			LOGGER.error("Unexpected error during {} event listener","POST_MODIFY",e);
		}
	}
	
	private void checkPartMasterModified(WTCollection wtCollection) {
		// Only WTPartMaster is handled on modify; WTPart objects in the collection get no modify
		// notification here.
		executeTRSAction(WTPartMaster.class, wtCollection,wtObject -> new AMTrsListenerOperation().modifiedMaster(wtObject));
	}
	
	private void checkChangeRequestUpdated(WTCollection wtCollection) {
		executeTRSAction(WTChangeRequest2.class, wtCollection,wtObject -> new CMTrsListenerOperation().modifiedWindchillArtifact(wtObject));
	}
	
	private void checkChangeRequestRenamed(WTCollection wtCollection) {
		// Each change type is handled twice: the object goes to modifiedWindchillArtifact, and its
		// master type goes to modifiedMaster. The same pairing repeats for notices and problem
		// reports.
		executeTRSAction(WTChangeRequest2Master.class, wtCollection,wtObject -> new CMTrsListenerOperation().modifiedMaster(wtObject));
	}
	
	private void checkChangeNoticeUpdated(WTCollection wtCollection) {
		executeTRSAction(WTChangeOrder2.class, wtCollection,wtObject -> new CMTrsListenerOperation().modifiedWindchillArtifact(wtObject));
	}
	
	private void checkChangeNoticeRenamed(WTCollection wtCollection) {
		executeTRSAction(WTChangeOrder2Master.class, wtCollection,wtObject -> new CMTrsListenerOperation().modifiedMaster(wtObject));
	}
	
	private void checkProblemReportUpdated(WTCollection wtCollection) {
		executeTRSAction(WTChangeIssue.class, wtCollection,wtObject -> new CMTrsListenerOperation().modifiedWindchillArtifact(wtObject));
	}
	
	private void checkProblemReportRenamed(WTCollection wtCollection) {
		executeTRSAction(WTChangeIssueMaster.class, wtCollection,wtObject -> new CMTrsListenerOperation().modifiedMaster(wtObject));
	}
	
	private void checkProductModified(WTCollection wtCollection) {
		// Products and libraries share modifiedContainer and differ only in the filtering class.
		executeTRSAction(PDMLinkProduct.class, wtCollection,wtObject -> new  TrsListenerOperation().modifiedContainer(wtObject));
	}
	
	private void checkLibraryModified(WTCollection wtCollection) {
		executeTRSAction(WTLibrary.class, wtCollection,wtObject -> new  TrsListenerOperation().modifiedContainer(wtObject));
	}
	

	private void checkOslcLocalConfigurationModified(WTCollection wtCollection) {
		// Only local configurations have a modify handler; global configurations and links are not
		// handled on this event.
		executeTRSAction(OslcLocalConfiguration.class, wtCollection,wtObject -> new  TrsListenerOperation().modifiedOslcLocalConfiguration(wtObject));
	}
	
	private void checkGlobalCustomAttributeCRUD(WTCollection wtCollection) {
		// Both attribute definition kinds go to crudCustomAttribute, the same call the create and
		// delete handlers use.
		executeTRSAction(LWCIBAAttDefinition.class, wtCollection,wtObject -> new TrsListenerOperation().crudCustomAttribute(wtObject));
	}

	private void checkLocalCustomAttributeCRUD(WTCollection wtCollection) {
		executeTRSAction(LWCFlexAttDefinition.class, wtCollection,wtObject -> new TrsListenerOperation().crudCustomAttribute(wtObject));
	}

}
