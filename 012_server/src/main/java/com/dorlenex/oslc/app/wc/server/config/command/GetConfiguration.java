/*
 * Loads one stored local configuration by identifier and turns it into the OSLC Configuration
 * model through ConfigurationFactory.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.config.model.ConfigurationFactory;
import com.dorlenex.oslc.domain.config.model.Configuration;

public class GetConfiguration implements OslcConnectCommand<Configuration> {

   private final String identifier;

   public GetConfiguration(String identifier) {
      this.identifier = identifier;
   }

   @Override
   public Configuration call() {
      // The lookup result is handed to the factory as it is, so any handling of a missing
      // identifier depends on those two classes.
      OslcLocalConfiguration localConfiguration = new OslcLocalConfigurationDbOperation().get(identifier);
      return new ConfigurationFactory().create(localConfiguration);
   }
}
