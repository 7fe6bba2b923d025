/*
 * Describes the configuration-management service provider. It has a single service in the OSLC
 * config domain. That service offers a creation factory for Components and a selection dialog for
 * picking Configurations. All URIs come from ConfigURIFactory, so the provider's about matches the
 * entry listed by GetConfigServiceProviderCatalog.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.CreationFactory;
import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

public class GetConfigServiceProvider implements OslcConnectCommand<ServiceProvider> {

   @Override
   public ServiceProvider call() {
      ConfigURIFactory uriFactory = ConfigURIFactory.getInstance();

      ServiceProvider serviceProvider = new ServiceProvider();
      // Must stay equal to the about of the provider entry in GetConfigServiceProviderCatalog,
      // which points clients here.
      serviceProvider.setAbout(uriFactory.getConfigProvider());
      serviceProvider.setTitle("Windchill OSLC Connect - Configuration Management Service Provider");

      // Service
      Service service = new Service();
      service.setDomain(URI.create("http://open-services.net/ns/config#"));
      serviceProvider.addService(service);

      // Creation Factory
      CreationFactory creationFactory = new CreationFactory();
      creationFactory.setTitle("Default creation factory for Component");
      creationFactory.addResourceType(URI.create("http://open-services.net/ns/config#Component"));
      // The shape and creation URIs reuse the component endpoints, so the factory targets the same
      // collection that GetComponents lists.
      creationFactory.addResourceShape(uriFactory.getComponentResourceShape());
      creationFactory.setCreation(uriFactory.getComponent());
      service.addCreationFactory(creationFactory);

      // Dialog for Configuration Picker
      Dialog dialog = new Dialog();
      dialog.setTitle("Windchill OSLC Connect - Configuration Picker");
      // The label is copied from the title, so both read the same.
      dialog.setLabel(dialog.getTitle());
      dialog.setDialog(uriFactory.getConfigSelectionDialog());
      dialog.addResourceType(URI.create("http://open-services.net/ns/config#Configuration"));
      dialog.addUsage(URI.create("http://open-services.net/ns/core#default"));
      // The size hints tell a client how large to make the picker frame.
      dialog.setHintWidth("600px");
      dialog.setHintHeight("520px");
      service.addSelectionDialog(dialog);
      return serviceProvider;
   }
}
