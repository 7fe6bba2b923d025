/*
 * Lists components by walking the AM service provider catalog. It keeps only the providers whose
 * container is GC-enabled and wraps each one in a Component. The components are gathered into a
 * container whose about is the component collection URI. Each member carries only identity, title,
 * provider and shape, fewer properties than GetComponent sets.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.wc.server.am.command.GetAMServiceProviderCatalog;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.model.Component;
import com.dorlenex.oslc.domain.config.model.ComponentContainer;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;

public class GetComponents implements OslcConnectCommand<ComponentContainer> {

   @Override
   public ComponentContainer call() {
      ConfigURIFactory uriFactory = ConfigURIFactory.getInstance();

      ComponentContainer componentContainer = new ComponentContainer();
      // The collection URI is the same one that GetConfigServiceProvider advertises as the
      // creation URI for components.
      componentContainer.setAbout(uriFactory.getComponent());

      ServiceProviderCatalog serviceProviderCatalog = new GetAMServiceProviderCatalog().call();

      // Add one Component for each GC enabled product of the AM Service Provider Catalog
      for (ServiceProvider serviceProvider : serviceProviderCatalog.getServiceProviders()) {
         // Each provider's about must carry a serviceProvider query parameter; if one lacks it,
         // orElseThrow ends the whole listing with NoSuchElementException.
         String containerOID = Uris.getQueryParam(serviceProvider.getAbout(), "serviceProvider").orElseThrow();
         boolean isProductGCEnabled = WindchillObjectUtils.isGcEnabled(containerOID);

         if (isProductGCEnabled) {
            // Create the Component "instance" for each product
            Component component = new Component();
            // The component URI is keyed by the container OID, while the identifier comes from the
            // service provider, so the two values can differ.
            component.setAbout(uriFactory.getComponent(containerOID));
            component.setIdentifier(serviceProvider.getIdentifier());
            component.setTitle(serviceProvider.getTitle());
            component.addServiceProvider(uriFactory.getConfigProvider());
            component.setInstanceShape(uriFactory.getComponentResourceShape());

            componentContainer.addMember(component);
         }
      }
      return componentContainer;
   }
}
