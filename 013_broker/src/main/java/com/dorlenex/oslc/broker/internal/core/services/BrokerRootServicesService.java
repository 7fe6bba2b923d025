/*
 * Serves the root services document at /rootservices, supplying RootServicesService with a
 * document that the broker singleton's resource factory creates on each createRootServices call.
 */
package com.dorlenex.oslc.broker.internal.core.services;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.server.services.RootServicesService;

import jakarta.ws.rs.Path;

@Path("/rootservices")
public class BrokerRootServicesService extends RootServicesService {

    @Override
    protected RootServices createRootServices() {
        return Broker.getInstance().getResourceFactory().createRootServices();
    }
}
