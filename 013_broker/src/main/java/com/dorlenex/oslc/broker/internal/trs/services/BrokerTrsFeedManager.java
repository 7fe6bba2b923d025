/*
 * Makes the broker's TRS feed manager publish each feed at the URI that the broker's URI factory
 * builds from the feed identifier.
 */
package com.dorlenex.oslc.broker.internal.trs.services;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.services.TrsFeedManager;

import java.net.URI;

public class BrokerTrsFeedManager extends TrsFeedManager {

    @Override
    protected URI getFeedEndpoint(TrsFeed feed) {
        return Broker.getInstance().getURIFactory().getTrsFeed(feed.getIdentifier());
    }

}
