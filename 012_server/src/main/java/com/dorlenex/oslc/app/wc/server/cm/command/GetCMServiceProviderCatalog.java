/*
 * Builds the CM service provider catalog, with one entry for each container that
 * WTContainerDbOperation.getAllContainers returns. Each entry is built by
 * GetCMServiceProvider.createServiceProvider from the container already in hand, then trimmed
 * before it is added. An empty container list yields a catalog with the CM domain, title and
 * publisher but no providers.
 */
package com.dorlenex.oslc.app.wc.server.cm.command;

import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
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

public class GetCMServiceProviderCatalog implements OslcConnectCommand<ServiceProviderCatalog> {

	@Override
	public ServiceProviderCatalog call() {
		ServiceProviderCatalog catalog = new ServiceProviderCatalog();
		catalog.addDomain(URI.create("http://open-services.net/ns/cm#"));
		catalog.setAbout(CmURIFactory.getInstance().getCMCatalog());
		catalog.setTitle("Products");
		catalog.setPublisher(new GetPublisher().call());
		List<WTContainer> containers = WTContainerDbOperation.getAllContainers();
		for (WTContainer container : containers) {
			// Calling createServiceProvider with the container skips the lookup that call would
			// do. The constructor still needs an identifier, so the UFID is passed.
			ServiceProvider serviceProvider = new GetCMServiceProvider(ObIdUtils.getUfid(container)).createServiceProvider(container);
			trim(serviceProvider);
			catalog.addServiceProvider(serviceProvider);
		}
		return catalog;
	}

	/**
	 * Strips the full provider down for catalog listing. It clears the created date, services,
	 * publisher, extended properties and prefix definitions, and leaves about, identifier, title,
	 * description and details.
	 */
	private void trim(ServiceProvider serviceProvider) {
		serviceProvider.setCreated(null);
		serviceProvider.setServices(new Service[] {});
		serviceProvider.setPublisher(null);
		// Clearing extended properties removes whatever the builder stored there through
		// ResourceProperties and the Jazz and Acc helpers.
		serviceProvider.getExtendedProperties().clear();
		serviceProvider.setPrefixDefinitions(new PrefixDefinition[] {});
	}

}
