/*
 * Assembles one configuration Component for a given identifier. The title and creation date come
 * from the AM service provider looked up by the same identifier. Every URI on the component
 * (about, provider, shape, configurations, access context, project area) is derived from that
 * identifier through the URI factories.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.jazz.model.JazzNetProcess;
import com.dorlenex.oslc.app.wc.server.am.command.GetAMServiceProvider;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.process.ProcessURIFactory;
import com.dorlenex.oslc.core.acc.model.Acc;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.domain.config.model.Component;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

public class GetComponent implements OslcConnectCommand<Component> {

   /**
    * The same value keys the AM service provider lookup, the component URI, the access context and
    * the project area.
    */
   private final String identifier;

   public GetComponent(String identifier) {
      this.identifier = identifier;
   }

   @Override
   public Component call() {
      ConfigURIFactory uriFactory = ConfigURIFactory.getInstance();

      // Evaluated first, because the title and creation date below are copied from it.
      ServiceProvider serviceProvider = new GetAMServiceProvider(this.identifier).call();

      Component component = new Component();
      component.setAbout(uriFactory.getComponent(identifier));
      component.setIdentifier(this.identifier);
      component.setTitle(serviceProvider.getTitle());
      component.addServiceProvider(uriFactory.getConfigProvider());
      component.setCreated(serviceProvider.getCreated());
      component.setInstanceShape(uriFactory.getComponentResourceShape());
      // Reads the identifier back from the component; it is the value set two lines above.
      component.setConfigurations(uriFactory.getConfigurations(component.getIdentifier()));

      URI accContext = CoreURIFactory.getInstance().getAccessContext(this.identifier);
      // Access context and project area have no typed setters on Component, so they are stored as
      // generic properties under their qualified names.
      ResourceProperties.setURI(component, Acc.getInstance().getQName("http://open-services.net/ns/core/acc#accessContext"), accContext);

      URI projectArea = ProcessURIFactory.getInstance().getProjectArea(this.identifier);
      ResourceProperties.setURI(component, JazzNetProcess.getInstance().getQName("http://jazz.net/ns/process#projectArea"), projectArea);
      return component;
   }
}
