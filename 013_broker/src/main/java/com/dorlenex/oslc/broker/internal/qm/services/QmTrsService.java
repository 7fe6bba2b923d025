/*
 * Serves the quality management TRS feed under /qm/trs. Each getFeed call builds a new feed
 * through TrsFeeds, and BrokerTrsService uses it to look up its controller.
 */
package com.dorlenex.oslc.broker.internal.qm.services;

import com.dorlenex.oslc.broker.internal.trs.services.BrokerTrsService;
import com.dorlenex.oslc.broker.internal.trs.services.TrsFeeds;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.server.trs.model.TrsFeed;

import jakarta.ws.rs.Path;

@Path("/qm/trs")
public class QmTrsService extends BrokerTrsService {

    @Override
    protected TrsFeed getFeed() {
        return TrsFeeds.getFeed(Domain.QUALITY_MANAGEMENT);
    }

}
