/*
 * Builds the OSLC Compact representation of a configuration. It loads the full configuration
 * through GetConfiguration and copies its about and title. An icon is chosen by the runtime type,
 * and small and large preview documents are derived from the configuration's own URI.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;
import com.dorlenex.oslc.domain.config.model.Baseline;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.domain.config.model.Stream;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.Preview;

public class GetConfigurationCompact implements OslcConnectCommand<Compact> {

   private final String identifier;

   public GetConfigurationCompact(String identifier) {
      this.identifier = identifier;
   }

   @Override
   public Compact call() {
      // Loads the whole configuration even though only the about, the title and the type are used.
      Configuration configuration = new GetConfiguration(identifier).call();

      Compact compact = new Compact();
      compact.setAbout(configuration.getAbout());
      compact.setTitle(configuration.getTitle());

      ConfigURIFactory uriFactory = ConfigURIFactory.getInstance();
      // A configuration that is neither a Stream nor a Baseline gets no icon.
      if (configuration instanceof Stream) {
         compact.setIcon(uriFactory.getStaticImagesResourcesURI("stream.svg"));
      } else if (configuration instanceof Baseline) {
         compact.setIcon(uriFactory.getStaticImagesResourcesURI("baseline.svg"));
      }

      Preview smallPreview = new Preview();
      // The preview URI is the configuration's about plus /smallPreview; the large preview below
      // uses /largePreview.
      smallPreview.setDocument(uriFactory.getConfigurationSmallPreview(configuration.getAbout()));
      smallPreview.setHintHeight("280px");
      smallPreview.setHintWidth("350px");
      compact.setSmallPreview(smallPreview);

      Preview largePreview = new Preview();
      largePreview.setDocument(uriFactory.getConfigurationLargePreview(configuration.getAbout()));
      // The large preview uses the same 350 by 280 pixel hints as the small one.
      largePreview.setHintHeight("280px");
      largePreview.setHintWidth("350px");
      compact.setLargePreview(largePreview);

      return compact;
   }
}
