package com.dorlenex.oslc.app.wc.server.cm.trs;

import com.dorlenex.oslc.app.wc.server.trs.TrsListenerOperation;
import com.dorlenex.oslc.app.wc.server.wt.db.IETaskDbOperation;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.WTObject;
import wt.vc.Iterated;
import wt.vc.Mastered;

/**
 * 
 * Manages the notice of WT Change Object (change request, notice, problem report)
 *
 *
 * {@link TrsListenerOperation}
 *
 */
public final class CMTrsListenerOperation extends TrsListenerOperation {

	private static final Logger LOGGER = LoggerFactory.getLogger(CMTrsListenerOperation.class);

	/**
	 * The three overrides only delegate; the class adds modifiedMaster on top of the shared
	 * behaviour.
	 */
	@Override
	public void deletedWindchillArtifact(WTObject wtObject) {
		super.deletedWindchillArtifact(wtObject);
	}

	@Override
	public void modifiedWindchillArtifact(WTObject wtObject) {
		super.modifiedWindchillArtifact(wtObject);
	}

	@Override
	public void newWindchillArtifact(WTObject wtObject) {
		super.newWindchillArtifact(wtObject);
	}
	
	/**
	 * for Change object, especially for all except ChangeRequest, if you change a CA attribute, it triggers a modification
	 * only on the Master object, but not the iterator one.
	 * So we get the latest iterator to trigger the event.
	 */
	public void modifiedMaster(Mastered wtObject) {
		// If the master has no latest change object, no modification event is raised.
		LOGGER.debug("modified Change Object master : {}", wtObject);			//$NON-NLS-1$
		Optional<Iterated> changeObject = new IETaskDbOperation().getLatestChangeObjectFromMaster(wtObject);
		// The latest iteration is reported as modified, so the event targets the versioned object
		// rather than the master.
		changeObject.ifPresent(object -> super.modifiedWindchillArtifact((WTObject) object));
	}

}
