/*
 * Returns the configuration services catalog. It names one service provider, identified only by
 * its about and title. Clients follow that about to get the full description that
 * GetConfigServiceProvider builds.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;

public class GetConfigServiceProviderCatalog implements OslcConnectCommand<ServiceProviderCatalog> {

   @Override
   public ServiceProviderCatalog call() {
      ConfigURIFactory uriFactory = ConfigURIFactory.getInstance();

      ServiceProviderCatalog catalog = new ServiceProviderCatalog();
      catalog.setAbout(uriFactory.getConfigCatalog());
      catalog.addDomain(URI.create("http://open-services.net/ns/config#"));
      catalog.setTitle("Windchill OSLC Connect - Configuration Management Services Catalog");
      catalog.setDescription("Configuration Services Provided by the Windchill OSLC Connect application.");

      // Only the about and the title are set; the services themselves are described by
      // GetConfigServiceProvider at the same URI.
      ServiceProvider serviceProvider = new ServiceProvider();
      serviceProvider.setAbout(uriFactory.getConfigProvider());
      serviceProvider.setTitle("Windchill OSLC Connect - Configuration Management Service Provider");

      catalog.addServiceProvider(serviceProvider);

      return catalog;
   }
}
