/*
 * Copies each global configuration returned by getDeliverablesToMigrate into a new
 * OslcGlobalConfiguration of type "deliverable" and stores it. isRequired and call run the same
 * query, so the migration is reported as needed whenever that query returns at least one row. call
 * walks the result one element at a time and saves each copy through the same db operation object.
 * A copy refused as not unique is logged and skipped. Any other Windchill error stops the loop and
 * is rethrown as a server error.
 */
package com.dorlenex.oslc.app.wc.server.install.migration;

import com.ptc.netmarkets.model.NmOid;
import com.dorlenex.oslc.app.wc.server.common.nls.Errors;
import com.dorlenex.oslc.app.wc.server.common.nls.Messages;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.QueryResult;
import wt.pom.UniquenessException;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.Baselineable;

/**
 * Migration of global configurations to deliverables
 */
public class DeliverableMigration extends Migration {

	private static final Logger LOGGER = LoggerFactory.getLogger(DeliverableMigration.class);

	public DeliverableMigration() {
		super(Messages.DeliverableMigration_TITLE, Messages.DeliverableMigration_DESCRIPTION);
	}

	@Override
	public boolean isRequired() {
		OslcGlobalConfigurationDbOperation db = new OslcGlobalConfigurationDbOperation();
		// load old GC (change GC)
		QueryResult qr = db.getDeliverablesToMigrate();

		return qr.hasMoreElements();
	}

	@Override
	public Void call() {
		OslcGlobalConfigurationDbOperation db = new OslcGlobalConfigurationDbOperation();
		// load old GC (change GC)
		QueryResult qr = db.getDeliverablesToMigrate();

		try {

			// must migrate 1 by 1 for oid/ref migration and other properties
			while (qr.hasMoreElements()) {
				OslcGlobalConfiguration cmGC = (OslcGlobalConfiguration) qr.nextElement();

				// construct the new deliverable
				OslcGlobalConfiguration deliverable = new OslcGlobalConfiguration();

				// This copied type is overwritten with "deliverable" a few lines below, so the new
				// record never keeps the old type.
				deliverable.setGctype(cmGC.getGctype());
				deliverable.setConfigurationname(cmGC.getConfigurationname());
				deliverable.setConfigurationurl(cmGC.getConfigurationurl());
				deliverable.setContainerReference(cmGC.getContainerReference());
				String emptyOid = "";
				NmOid newNmOid = NmOid.newNmOid(emptyOid);
				Object referencedObject = newNmOid.getRefObject();

				deliverable.setWindchillinstance((Baselineable) referencedObject);
				deliverable.setGctype("deliverable");

				// The UniquenessException is caught per element, so the loop goes on to the next
				// configuration. The source configuration is not modified by this loop in either
				// case.
				try {
					// save it
					db.put(deliverable);
				} catch (UniquenessException e) {
					LOGGER.debug("Cannot migrate '{}' GC: {}", new Object[] {cmGC.getGctype(), cmGC.getConfigurationurl(), e});
				}
			}

		} catch (WTException | WTPropertyVetoException e) {
			// A WTException or WTPropertyVetoException from the query iteration, from a setter or
			// from put aborts the remaining elements. Copies already saved stay in place.
			String message = "An error occurred during the migration of Deliverables";
			OslcError error = OslcErrors.serverError(Errors.DeliverableMigration_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		// Nothing is returned; success is signalled only by returning without an exception.
		return null;
	}

}
