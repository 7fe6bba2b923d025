/*
 * Binds the /am/trs path to a BrokerTrsService whose getFeed override returns the architecture
 * management feed that TrsFeeds holds for that domain.
 */
package com.dorlenex.oslc.broker.internal.am.services;

import com.dorlenex.oslc.broker.internal.trs.services.BrokerTrsService;
import com.dorlenex.oslc.broker.internal.trs.services.TrsFeeds;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.server.trs.model.TrsFeed;

import jakarta.ws.rs.Path;

@Path("/am/trs")
public class AmTrsService extends BrokerTrsService {

	@Override
	protected TrsFeed getFeed() {
		return TrsFeeds.getFeed(Domain.ARCHITECTURE_MANAGEMENT);
	}

}
