/*
 * Gives the base project area service broker-specific project area resources and home URIs, both
 * built from the broker's factories for an application container.
 */
package com.dorlenex.oslc.broker.internal.process.services;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.ResourceFactory;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.services.ProjectAreaService;

import java.net.URI;

public class BrokerProjectAreaService extends ProjectAreaService {

    /**
     * The project area is created first, so each service provider made from it can then be
     * attached to it.
     */
    @Override
    protected ProjectArea getProjectArea(ApplicationContainer container) {
        ResourceFactory resourceFactory = Broker.getInstance().getResourceFactory();
        ProjectArea projectArea = resourceFactory.createProjectArea(container);
        resourceFactory.createProjectAreaServiceProviders(projectArea).forEach(projectArea::addServiceProvider);
        return projectArea;
    }

    /**
     * Delegates entirely to the broker's URI factory.
     */
    @Override
    protected URI getProjectAreaHome(ApplicationContainer container) {
        return Broker.getInstance().getURIFactory().getProjectAreaHome(container);
    }

}
