/*
 * Serves the requirement management TRS feed under /rm/trs. Each getFeed call builds a new feed
 * through TrsFeeds, and BrokerTrsService uses it to look up its controller.
 */
package com.dorlenex.oslc.broker.internal.rm.services;

import com.dorlenex.oslc.broker.internal.trs.services.BrokerTrsService;
import com.dorlenex.oslc.broker.internal.trs.services.TrsFeeds;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.server.trs.model.TrsFeed;

import jakarta.ws.rs.Path;

@Path("/rm/trs")
public class RmTrsService extends BrokerTrsService {

    @Override
    protected TrsFeed getFeed() {
        return TrsFeeds.getFeed(Domain.REQUIREMENT_MANAGEMENT);
    }

}
