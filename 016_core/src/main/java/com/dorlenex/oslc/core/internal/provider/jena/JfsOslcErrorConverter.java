package com.dorlenex.oslc.core.internal.provider.jena;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Property;
import com.dorlenex.oslc.core.rdf.Statement;
import com.dorlenex.oslc.core.rdf.jena.JenaProvider;

import java.util.Iterator;
import java.util.Optional;

/**
 * Reads the JFS error format, which carries status and message in its own namespace instead of the
 * usual OSLC error properties.
 */
class JfsOslcErrorConverter {

   private static final Property PROPERTY_DETAILED_MESSAGE = JenaProvider.resources().createProperty("http://jazz.net/xmlns/prod/jazz/foundation/1.0/detailedMessage");
   private static final Property PROPERTY_ERROR_STATUS = JenaProvider.resources().createProperty("http://jazz.net/xmlns/prod/jazz/foundation/1.0/errorStatus");
   
   /**
    * Convert a rdf model to an array of OslcError. To manage JFS-specific oslc errors.
    * @param type The expected Java resource type, an {@link OslcError} is created when it is OslcError, an 'Error' otherwise
    * @param model The model to parse
    * @return The array of converted OslcError or an empty array if the data in model is not what was expected
    */
   Object[] readFrom(Class<?> type, Model model) {
      // is it a jfs-specific error that looks like: 
      // <oslc:Error xmlns:oslc="http://open-services.net/ns/core#" xmlns:jfs="http://jazz.net/xmlns/prod/jazz/foundation/1.0/">
      // <jfs:errorStatus rdf:datatype="http://www.w3.org/2001/XMLSchema#string">409</jfs:errorStatus>
      // <jfs:detailedMessage>HTTP Status 409 - CRRVW7512I: The change action is invalid because the requested operation includes modifications that will result in an invalid review state.
      Optional<String> status = getJfsErrorValue(model, PROPERTY_ERROR_STATUS);
      // Both values are required; if either is missing the empty array tells the caller this is
      // not a JFS error.
      if (status.isPresent()) {
         Optional<String> detailedMessage = getJfsErrorValue(model, PROPERTY_DETAILED_MESSAGE);
         if (detailedMessage.isPresent()) {
            // Only an exact OslcError type gets an OslcError; any other type, including
            // subclasses, gets a plain Error.
            org.eclipse.lyo.oslc4j.core.model.Error error = OslcError.class.equals(type) ? new OslcError() : new org.eclipse.lyo.oslc4j.core.model.Error();
            // The status is stored as the literal text, e.g. "409", without checking that it is
            // numeric.
            error.setStatusCode(status.get());
            error.setMessage(detailedMessage.get());

            Object[] oslcErrors = { error };
            return oslcErrors;
         }
      }
      return new Object[0];
   }

   /**
    * Only the first matching statement is looked at; if its object is not a literal the result is
    * empty, even if a later statement holds a literal.
    */
   private Optional<String> getJfsErrorValue(Model model, Property property) {
      Iterator<Statement> statements = model.listStatements(null, property, null);
      if (statements.hasNext()) {
         Statement statement = statements.next();
         if (statement.getObject().isLiteral()) {
            String value = statement.getObject().asLiteral().getString();
            return Optional.of(value);
         }
      }
      return Optional.empty();
   }
   
}
