/*
 * Builds OslcTrsAmBase records for the base-operation superclass and attaches each to the
 * container found from the project area id when one is given.
 */
package com.dorlenex.oslc.app.wc.server.trs.db.operation;

import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsAmBase;

import java.util.Optional;

import wt.inf.container.WTContainer;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class OslcTrsAmBaseDbOperation extends AbstractOslcTrsBaseDbOperation<OslcTrsAmBase> {
	
	public OslcTrsAmBaseDbOperation() {
		super(OslcTrsAmBase.class);
	}

	@Override
	public OslcTrsAmBase buildBaseMember(long id, Integer type, String seed, Optional<String> projectAreaId) throws WTException {
		// The constructor takes the seed before the type, the reverse of this method's parameter
		// order.
		OslcTrsAmBase oslcTrsAmBase = new OslcTrsAmBase(id, seed, type);
		
		// An empty projectAreaId leaves the record without a container.
		if (projectAreaId.isPresent()) {
			WTContainer container = WindchillObjectUtils.getContainer(projectAreaId.get());
			try {
				oslcTrsAmBase.setContainer(container);
			} catch (WTPropertyVetoException | WTException e) {
				String message = "Unable to get product or library for id " + projectAreaId.get();
				// Unlike setContainer in the stage-event base, which only logs, a failure here is
				// rethrown as WTException naming the id.
				throw new WTException(e, message);
			}
		}			
		return oslcTrsAmBase;
	}
}
