/*
 * Returns the access context for one service provider. It resolves the identifier to its container
 * and reuses GetAccessContextList.createAccessContext, so a single context and a list member are
 * built the same way.
 */
package com.dorlenex.oslc.app.wc.server.core.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.core.acc.model.AccessContext;

public class GetAccessContext implements OslcConnectCommand<AccessContext> {

	private final String serviceProviderIdentifier;

	public GetAccessContext(String serviceProviderIdentifier) {

		super();
		this.serviceProviderIdentifier = serviceProviderIdentifier;
	}

	@Override
	public AccessContext call() {
		return new GetAccessContextList().createAccessContext(WindchillObjectUtils.getContainer(serviceProviderIdentifier));
	}

}
