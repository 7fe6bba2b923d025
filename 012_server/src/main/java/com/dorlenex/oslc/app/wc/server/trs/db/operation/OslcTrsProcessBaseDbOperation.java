/*
 * Builds OslcTrsProcessBase records for the base-operation superclass and attaches each to the
 * container found from the project area id when one is given.
 */
package com.dorlenex.oslc.app.wc.server.trs.db.operation;

import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsProcessBase;

import java.util.Optional;

import wt.inf.container.WTContainer;
import wt.util.WTException;

public class OslcTrsProcessBaseDbOperation extends AbstractOslcTrsBaseDbOperation<OslcTrsProcessBase> {
	
	public OslcTrsProcessBaseDbOperation() {
		super(OslcTrsProcessBase.class);
	}
	
	@Override
	public OslcTrsProcessBase buildBaseMember(long id, Integer type, String seed, Optional<String> projectAreaId) throws WTException {
		// The constructor takes the seed before the type, the reverse of this method's parameter
		// order.
		OslcTrsProcessBase oslcTrsProcessBase = new OslcTrsProcessBase(id, seed, type);

		if (projectAreaId.isPresent()) {
			WTContainer container = WindchillObjectUtils.getContainer(projectAreaId.get());
			try {
				oslcTrsProcessBase.setContainer(container);
			} catch (Exception e) {
				String message = "Unable to get product or library for id " + projectAreaId.get();
				throw new WTException(e, message);
			}
		}			
		return oslcTrsProcessBase;
	}
}
