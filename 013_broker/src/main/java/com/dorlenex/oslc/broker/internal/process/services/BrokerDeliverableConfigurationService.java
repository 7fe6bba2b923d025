/*
 * Supplies the broker's URI factory as the source of deliverable URIs, so the base deliverable
 * configuration service builds those URIs in broker form.
 */
package com.dorlenex.oslc.broker.internal.process.services;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.URIFactory;
import com.dorlenex.oslc.server.process.deliverables.services.DeliverableConfigurationService;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.function.Function;

public class BrokerDeliverableConfigurationService extends DeliverableConfigurationService {

    /**
     * The request is ignored; the broker's getDeliverable is used for every deliverable
     * identifier.
     */
    @Override
    protected Function<String, URI> getDeliverableUriFactory(HttpServletRequest request) {
        URIFactory uriFactory = Broker.getInstance().getURIFactory();
        return uriFactory::getDeliverable;
    }

}
