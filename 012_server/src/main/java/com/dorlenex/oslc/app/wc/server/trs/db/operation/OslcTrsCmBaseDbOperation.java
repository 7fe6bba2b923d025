/*
 * Builds OslcTrsCmBase records for the base-operation superclass and attaches each to the
 * container found from the project area id when one is given.
 */
package com.dorlenex.oslc.app.wc.server.trs.db.operation;

import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsCmBase;

import java.util.Optional;

import wt.inf.container.WTContainer;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class OslcTrsCmBaseDbOperation extends AbstractOslcTrsBaseDbOperation<OslcTrsCmBase> {
	
	public OslcTrsCmBaseDbOperation() {
		super(OslcTrsCmBase.class);
	}

	@Override
	public OslcTrsCmBase buildBaseMember(long id, Integer type, String seed, Optional<String> projectAreaId) throws WTException {
		// The constructor takes the seed before the type, the reverse of this method's parameter
		// order.
		OslcTrsCmBase oslcTrsCmBase = new OslcTrsCmBase(id, seed, type);

		// An empty projectAreaId leaves the record without a container.
		if (projectAreaId.isPresent()) {
			WTContainer container = WindchillObjectUtils.getContainer(projectAreaId.get());
			try {
				oslcTrsCmBase.setContainer(container);
			} catch (WTPropertyVetoException | WTException e) {
				String message = "Unable to get product or library for id " + projectAreaId.get();
				// A failure to set the container is rethrown as WTException naming the id, rather
				// than logged and ignored.
				throw new WTException(e, message);
			}
		}			
		return oslcTrsCmBase;
	}
	
}
