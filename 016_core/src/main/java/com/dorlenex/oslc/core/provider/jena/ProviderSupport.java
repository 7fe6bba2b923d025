/*
 * Turns request bodies into bound OSLC objects, and objects into response bodies, for the
 * Jena-based providers. read parses the stream into a Model with JenaIO and binds it to the
 * requested type with JenaModelHelper. write builds a Model from the objects and serializes it.
 * Both take the RDF syntax from the media type through getLanguage, and both turn a failure into a
 * WebApplicationException that carries the response the caller's function builds from the
 * exception.
 */
package com.dorlenex.oslc.core.provider.jena;

import com.dorlenex.oslc.core.rdf.Model;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.xml.datatype.DatatypeConfigurationException;

import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfo;

/**
 * Reading and writing of the provider bases, through {@link JenaIO} and {@link JenaModelHelper}:
 * Lyo's own would reach the Jena 4 model API.
 */
final class ProviderSupport {

   /**
    * Turtle and JSON-LD by their media type; any other media type is RDF/XML.
    */
   static Optional<String> getLanguage(MediaType mediaType) {
      if (mediaType != null) {
         if (OslcMediaType.TEXT_TURTLE_TYPE.isCompatible(mediaType)) {
            return Optional.of("TURTLE");
         }
         if (OslcMediaType.APPLICATION_JSON_LD_TYPE.isCompatible(mediaType)) {
            return Optional.of("JSON-LD");
         }
      }
      return Optional.empty();
   }

   static Object[] read(Class<?> type, MediaType mediaType, InputStream inputStream, Function<Exception, Response> errorResponseProvider) {
      try {
         // Anything but Turtle or JSON-LD reaches JenaIO as an empty Optional.
         Model model = JenaIO.read(inputStream, getLanguage(mediaType));
         return JenaModelHelper.fromJenaModel(model, type);
      } catch (RuntimeException | IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException | DatatypeConfigurationException
            | OslcCoreApplicationException | URISyntaxException e) {
         // RuntimeException is caught along with the checked ones, so unchecked failures of
         // parsing or binding also reach the client as the caller's error response.
         throw new WebApplicationException(e, errorResponseProvider.apply(e));
      }
   }

   static void write(Object[] objects, MediaType mediaType, String descriptionURI, String responseInfoURI, ResponseInfo<?> responseInfo, Map<String, Object> properties,
         OutputStream outputStream, Function<Exception, Response> errorResponseProvider) {
      try {
         Model model = JenaModelHelper.createJenaModel(descriptionURI, responseInfoURI, responseInfo, objects, properties);
         // Unlike reading, writing always names a syntax: application/xml or a null type becomes
         // abbreviated RDF/XML.
         JenaIO.write(model, outputStream, Optional.of(getLanguage(mediaType).orElse("RDF/XML-ABBREV")));
      } catch (RuntimeException | IllegalAccessException | InvocationTargetException | DatatypeConfigurationException | OslcCoreApplicationException e) {
         throw new WebApplicationException(e, errorResponseProvider.apply(e));
      }
   }

   private ProviderSupport() {
   }

}
