/*
 * Lists the deliverables of one service provider. It resolves the container from the provider id,
 * fetches the global configuration records scoped to it, and converts each with
 * GetDeliverable.toDeliverable.
 */
package com.dorlenex.oslc.app.wc.server.cm.command;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import wt.inf.container.WTContainer;

public class GetDeliverables implements OslcConnectCommand<List<Deliverable>> {

	private final String serviceProviderId;

	public GetDeliverables(String serviceProviderId) {
		this.serviceProviderId = serviceProviderId;
	}

	@Override
	public List<Deliverable> call() {
		WTContainer container = WindchillObjectUtils.getContainer(serviceProviderId);
		// Optional.of throws NullPointerException if getContainer returns null, so an unresolved
		// container fails here.
		List<OslcGlobalConfiguration> deliverables = new OslcGlobalConfigurationDbOperation().getDeliverables(Optional.of(container));
		// The output keeps the order of the database records; no records gives an empty list.
		return deliverables.stream().map(GetDeliverable::toDeliverable).collect(Collectors.toList());
	}

}
