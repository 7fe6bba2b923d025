/*
 * Serves the change-management tracked resource set under /cm/trs by overriding getFeed so the
 * inherited BrokerTrsService uses the CHANGE_MANAGEMENT feed from TrsFeeds.
 */
package com.dorlenex.oslc.broker.internal.cm.services;

import com.dorlenex.oslc.broker.internal.trs.services.BrokerTrsService;
import com.dorlenex.oslc.broker.internal.trs.services.TrsFeeds;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.server.trs.model.TrsFeed;

import jakarta.ws.rs.Path;

@Path("/cm/trs")
public class CmTrsService extends BrokerTrsService {
    
    @Override
    protected TrsFeed getFeed() {
        return TrsFeeds.getFeed(Domain.CHANGE_MANAGEMENT);
    }
}
