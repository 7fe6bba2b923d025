/*
 * Base for the broker's per-domain TRS endpoints. A subclass names its feed, and this class finds
 * the registered controller for it and maps resource seeds to broker URIs. The controller lookup
 * uses only the feed identifier, so the feed must be registered with the TrsFeedManager under that
 * same identifier. Otherwise the request fails with a server error. Both overrides are final, so
 * subclasses cannot change this wiring.
 */
package com.dorlenex.oslc.broker.internal.trs.services;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.URIFactory;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.broker.trs.TrsResourceType;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.trs.MissingTrsFeedException;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.services.TrsFeedController;
import com.dorlenex.oslc.server.trs.services.TrsFeedManager;
import com.dorlenex.oslc.server.trs.services.TrsService;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BrokerTrsService extends TrsService {

    private static final Logger LOGGER = LoggerFactory.getLogger(BrokerTrsService.class);
    
    protected abstract TrsFeed getFeed();

    @Override
    protected final TrsFeedController createTrsFeedController() {
        TrsFeed feed = getFeed();
        try {
            return TrsFeedManager.getInstance().getFeedController(feed.getIdentifier());
        } catch (MissingTrsFeedException e) {
            // The error message names the feed by its domain URI, not by its identifier.
            String message = NLS.bind("The TRS feed {0} was not registered in the broker", new Object[] { feed.getDomain() });
            OslcError error = OslcErrors.serverError(Errors.BrokerTrsService_UNSUPPORTED_TRS_FEED, message).build();
            // The error is logged and thrown as a response exception, so the caller receives an
            // OSLC server error in place of the MissingTrsFeedException.
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    @Override
    protected final Function<ResourceSeed, URI> getSeedsUriFactory(HttpServletRequest request) {
        // The URI factory is fetched once per request and captured by the returned function, which
        // is then applied to each seed.
        URIFactory uriFactory = Broker.getInstance().getURIFactory();
        return resourceSeed -> {
            // The seed's type string selects the TrsResourceType that builds the broker URI for
            // that kind of resource.
            TrsResourceType resourceType = TrsResourceType.valueOf(resourceSeed.getType());
            return resourceType.getResourceLocation(resourceSeed, uriFactory);
        };
    }

}
