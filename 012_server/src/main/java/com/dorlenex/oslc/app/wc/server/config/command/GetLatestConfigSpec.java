/*
 * Creates the configuration specification used to resolve the latest part versions. It starts from
 * a standard part spec, applies the view named in the settings when one is set, and enables
 * working-copy inclusion. Windchill failures are turned into a logged server error.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.PropertyUtils;
import com.dorlenex.oslc.app.wc.server.config.nls.Errors;
import com.dorlenex.oslc.app.wc.server.config.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.part.WTPartStandardConfigSpec;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.config.ConfigSpec;
import wt.vc.views.ViewHelper;

public class GetLatestConfigSpec implements OslcConnectCommand<ConfigSpec> {

   private final static Logger LOGGER = LoggerFactory.getLogger(GetLatestConfigSpec.class);

   @Override
   public ConfigSpec call() {
      try {
         // Return a Part standard config spec
         WTPartStandardConfigSpec configSpec = WTPartStandardConfigSpec.newWTPartStandardConfigSpec();

         // Set the view if defined in settings
         String latestVersionDefaultView = PropertyUtils.getLatestVersionDefaultView();
         // When the setting is empty, no view is set here and the spec keeps its default.
         if (Strings.nonEmpty(latestVersionDefaultView)) {
            // The setting holds a view name, which is resolved to a view object through
            // ViewHelper.
            configSpec.setView(ViewHelper.service.getView(latestVersionDefaultView));
         }
         // Set the working included to true
         configSpec.setWorkingIncluded(true);

         return configSpec;
      } catch (WTException | WTPropertyVetoException e) {
         // Both the view lookup and the spec setters can throw, and call declares no checked
         // exceptions, so either failure is wrapped into the same server error.
         String message = Messages.GetLatestConfigSpec_ERROR;
         OslcError error = OslcErrors.serverError(Errors.GetLatestConfigSpec_ERROR, message).cause(e).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }
   }
}
