/*
 * Builds the AM service provider catalog titled "Products and Libraries", with one entry per
 * container returned by getAllContainers. Each entry comes from the full GetAMServiceProvider
 * build and is then trimmed, so the catalog carries identifying fields while services, timestamps,
 * publisher, extended properties and prefixes are dropped. An empty container list yields a
 * catalog with domain, about, title and publisher but no providers.
 */
package com.dorlenex.oslc.app.wc.server.am.command;

import com.dorlenex.oslc.app.wc.server.am.AmURIFactory;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.core.command.GetPublisher;
import com.dorlenex.oslc.app.wc.server.core.db.WTContainerDbOperation;

import java.net.URI;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.model.PrefixDefinition;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;

import wt.inf.container.WTContainer;

public class GetAMServiceProviderCatalog implements OslcConnectCommand<ServiceProviderCatalog>{

    @Override
    public ServiceProviderCatalog call() {
        ServiceProviderCatalog catalog = new ServiceProviderCatalog();

        // domain
        catalog.addDomain( URI.create("http://open-services.net/ns/am#"));

        // About
        catalog.setAbout(AmURIFactory.getInstance().getAMCatalog());

        // title
        catalog.setTitle("Products and Libraries");

        // publisher
        catalog.setPublisher(new GetPublisher().call());

        // service providers, trimmed to their summary
        List<WTContainer> containers = WTContainerDbOperation.getAllContainers();
        for (WTContainer container : containers) {
            // The container's ufid is passed as the command's identifier; it only feeds the global
            // configuration check inside createServiceProvider, since the container itself is
            // passed directly.
            ServiceProvider serviceProvider = new GetAMServiceProvider(ObIdUtils.getUfid(container)).createServiceProvider(container);
            trim(serviceProvider);
            catalog.addServiceProvider(serviceProvider);
        }
        return catalog;
    }

    /**
     * Clears what a catalog summary should not repeat. Clients fetch the full provider from its
     * about URI to see services and extended properties.
     */
    private void trim(ServiceProvider serviceProvider) {
        serviceProvider.setCreated(null);
        serviceProvider.setServices(new Service[0]);
        serviceProvider.setPublisher(null);
        // Clearing the extended properties removes every value that was stored as an extended
        // property, along with the trimmed fields above.
        serviceProvider.getExtendedProperties().clear();
        serviceProvider.setPrefixDefinitions(new PrefixDefinition[0]);
    }

}
