/*
 * Generates the OSLC resource shape for Component from that class's annotations. The config base
 * URI is the root. A failure while building the shape becomes a logged server error.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;
import com.dorlenex.oslc.app.wc.server.config.nls.Errors;
import com.dorlenex.oslc.app.wc.server.config.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.domain.config.model.Component;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;

import java.net.URISyntaxException;

import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.eclipse.lyo.oslc4j.core.model.ResourceShapeFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetComponentShape implements OslcConnectCommand<ResourceShape> {

   private final static Logger LOGGER = LoggerFactory.getLogger(GetComponentShape.class);

   @Override
   public ResourceShape call() {
      try {
         ConfigURIFactory uriFactory = ConfigURIFactory.getInstance();

         // The base plus "component" and "shape" is intended to resolve to the same location as
         // ConfigURIFactory.getComponentResourceShape.
         return ResourceShapeFactory.createResourceShape(uriFactory.getConfig().toString(), "component", "shape", Component.class);
      } catch (OslcCoreApplicationException | URISyntaxException e) {
         // call declares no checked exceptions, so both checked failures are wrapped; the built
         // exception must therefore be unchecked.
         String logMessage = Messages.GetComponentShape_ERROR;
         OslcError error = OslcErrors.serverError(Errors.GetComponentShape_ERROR, logMessage).cause(e).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }
   }
}
