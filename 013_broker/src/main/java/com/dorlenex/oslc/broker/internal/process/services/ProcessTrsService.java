/*
 * Serves the broker's TRS feed for project process resources under /process/trs, handing the
 * process feed built by TrsFeeds to the inherited TRS handling.
 */
package com.dorlenex.oslc.broker.internal.process.services;

import com.dorlenex.oslc.broker.internal.trs.services.BrokerTrsService;
import com.dorlenex.oslc.broker.internal.trs.services.TrsFeeds;
import com.dorlenex.oslc.server.trs.model.TrsFeed;

import jakarta.ws.rs.Path;

@Path("/process/trs")
public class ProcessTrsService extends BrokerTrsService {

    @Override
    protected TrsFeed getFeed() {
        return TrsFeeds.getProcessFeed();
    }

}
