/*
 * Lists one access context for each container returned by WTContainerDbOperation, collected under
 * the access context list URI.
 */
package com.dorlenex.oslc.app.wc.server.core.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillSanitizers;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.core.db.WTContainerDbOperation;
import com.dorlenex.oslc.core.acc.model.AccessContext;
import com.dorlenex.oslc.core.acc.model.AccessContextList;

import java.net.URI;
import java.util.List;

import wt.inf.container.WTContainer;

public class GetAccessContextList implements OslcConnectCommand<AccessContextList> {
	

	@Override
	public AccessContextList call() {
		AccessContextList accessContextList = new AccessContextList(CoreURIFactory.getInstance().getAccessContextList());
		// An empty container list gives an empty list resource, not an error.
		List<WTContainer> containers = WTContainerDbOperation.getAllContainers();
		for (WTContainer container : containers) {
			AccessContext accessContext = createAccessContext(container);
			accessContextList.addMember(accessContext);
		}
		return accessContextList;
	}
	
	/**
	 * Package-private so GetAccessContext can share it. The container's ufid identifies the
	 * service provider in the URI query and also appears in the description. The title uses the
	 * name from WindchillSanitizers.projectName instead, so a name "Alpha" gives the title
	 * "AccessContext Alpha".
	 */
	AccessContext createAccessContext(WTContainer container) {
		String serviceProviderId = ObIdUtils.getUfid(container);
		String serviceProviderTitle = WindchillSanitizers.projectName(container);		
		URI accessContextUri = CoreURIFactory.getInstance().getAccessContext(serviceProviderId);
		AccessContext accessContext = new AccessContext(accessContextUri);
		accessContext.setTitle(String.format("AccessContext %s", serviceProviderTitle));
		accessContext.setDescription(String.format("OSLC AccessContext for %s", serviceProviderId));
		return accessContext;
	}
}
