/*
 * Enumerates the two local configuration types, each paired with a display string. fromString maps
 * text back to a constant, and any text that matches neither becomes an OSLC server error.
 */
package com.dorlenex.oslc.app.wc.server.config.db;

import com.dorlenex.oslc.app.wc.server.config.nls.Errors;
import com.dorlenex.oslc.app.wc.server.config.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This enum represent the type of the OSLC Local Configuration: a stream or a baseline.
 */
public enum OslcLocalConfigurationType {

   STREAM( "Stream" ), // NOSONAR
   BASELINE( "Baseline" ); // NOSONAR

   /**
    * The logger
    */
   private static final Logger LOGGER = LoggerFactory.getLogger( OslcLocalConfigurationType.class );

   private final String value;

   private OslcLocalConfigurationType( String value ) {
      this.value = value;
   }

   public String getValue() {
      return value;
   }

   /**
    * Matching ignores case, so "stream" and "STREAM" both return STREAM.
    */
   public static OslcLocalConfigurationType fromString( String value ) {
      for( OslcLocalConfigurationType conf: values() ) {
         if( conf.getValue().equalsIgnoreCase( value ) ) {
            return conf;
         }
      }

      // Reached when no constant matches, which includes a null value, since
      // equalsIgnoreCase(null) returns false. The thrown exception is a server error whose message
      // includes the rejected value.
      Errors title = Errors.OslcLocalConfigurationType_NOT_SUPPORTED;
      String message = NLS.bind(Messages.OslcLocalConfigurationType_NOT_SUPPORTED, value );
      OslcError error = OslcErrors.serverError(title, message).build();
      throw OslcResponses.of( error, LOGGER ).buildException();

   }
}
