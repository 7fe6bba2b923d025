/*
 * Lists every stored local configuration of one component. It converts each record through a
 * single ConfigurationFactory and collects the results in a container whose about is the
 * component-filtered configurations URI.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.config.model.ConfigurationFactory;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.domain.config.model.ConfigurationContainer;

import java.util.Collection;

public class GetConfigurations implements OslcConnectCommand<ConfigurationContainer> {

   private final String componentIdentifier;

   public GetConfigurations(String componentIdentifier) {
      this.componentIdentifier = componentIdentifier;
   }

   @Override
   public ConfigurationContainer call() {
      ConfigurationContainer configurationContainer = new ConfigurationContainer();
      ConfigURIFactory uriFactory = ConfigURIFactory.getInstance();
      // For component "abc" the container's about ends in config/configuration?component=abc.
      configurationContainer.setAbout(uriFactory.getConfigurations(componentIdentifier));

      // One factory instance is reused for every record in the loop.
      ConfigurationFactory configurationFactory = new ConfigurationFactory();
      Collection<OslcLocalConfiguration> localConfigurations = new OslcLocalConfigurationDbOperation().getAll(componentIdentifier);
      // When no records are stored, the container is returned with its about set and no members.
      for (OslcLocalConfiguration localConfiguration : localConfigurations) {
         Configuration configuration = configurationFactory.create(localConfiguration);
         configurationContainer.addMember(configuration);
      }
      return configurationContainer;
   }
}
