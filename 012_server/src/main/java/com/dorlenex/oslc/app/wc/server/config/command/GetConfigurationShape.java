/*
 * Generates the resource shape for one configuration type. The Stream or Baseline model class is
 * chosen from the stored configuration type. Shape-building failures are logged and rethrown as a
 * server error that names the type.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationType;
import com.dorlenex.oslc.app.wc.server.config.nls.Errors;
import com.dorlenex.oslc.app.wc.server.config.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.domain.config.model.Baseline;
import com.dorlenex.oslc.domain.config.model.Stream;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;

import java.net.URISyntaxException;

import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.eclipse.lyo.oslc4j.core.model.ResourceShapeFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetConfigurationShape implements OslcConnectCommand<ResourceShape> {

   private final static Logger LOGGER = LoggerFactory.getLogger(GetConfigurationShape.class);

   /**
    * Only STREAM and BASELINE produce a shape.
    */
   private final OslcLocalConfigurationType type;

   public GetConfigurationShape(OslcLocalConfigurationType type) {
      this.type = type;
   }

   @Override
   public ResourceShape call() {
      ConfigURIFactory uriFactory = ConfigURIFactory.getInstance();

      try {
         // A null type fails here with a NullPointerException, before any shape is built.
         switch (type) {
         case STREAM:
            // The base plus "configuration/shape" and "stream" is intended to match
            // ConfigURIFactory.getStreamResourceShape; the baseline case likewise matches
            // getBaselineResourceShape.
            return ResourceShapeFactory.createResourceShape(uriFactory.getConfig().toString(), "configuration/shape", "stream", Stream.class);
         case BASELINE:
            return ResourceShapeFactory.createResourceShape(uriFactory.getConfig().toString(), "configuration/shape", "baseline", Baseline.class);
         default:
            // This exception is not one of the caught types, so it propagates as it is without the
            // server error wrapping.
            throw new IllegalArgumentException();
         }
      } catch (OslcCoreApplicationException | URISyntaxException e) {
         // The type's value is bound into the message so the log shows which shape failed.
         String logMessage = NLS.bind(Messages.GetConfigurationShape_ERROR, type.getValue());
         OslcError error = OslcErrors.serverError(Errors.GetConfigurationShape_ERROR, logMessage).cause(e).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }
   }
}
