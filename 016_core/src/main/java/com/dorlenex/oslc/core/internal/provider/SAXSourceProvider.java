/*
 * Turns an XML request body into a SAXSource whose XML reader comes from one namespace-aware
 * parser factory, built once when the class loads and shared by every request. Nothing is parsed
 * here: the source pairs a new reader with the unread entity stream.
 */
package com.dorlenex.oslc.core.internal.provider;

import com.dorlenex.solstice.core.util.XmlFactories;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an XML body as a {@link SAXSource} backed by a secure (namespace aware) SAX parser, and
 * writes any XML source. The body is parsed only when the source is consumed.
 */
@Provider
@Produces({ MediaType.APPLICATION_XML, MediaType.TEXT_XML, "application/*+xml" })
@Consumes({ MediaType.APPLICATION_XML, MediaType.TEXT_XML, "application/*+xml" })
public class SAXSourceProvider extends SourceProvider implements MessageBodyReader<SAXSource> {

   // Static and shared across requests; each readFrom call asks it for a new parser, so one reader
   // never serves two bodies.
   private static final SAXParserFactory SAX_PARSER_FACTORY = createSAXParserFactory();

   private static SAXParserFactory createSAXParserFactory() {
      SAXParserFactory factory = XmlFactories.newSAXParserFactory();
      // Set before any parser is created, so every parser and reader built from this factory
      // reports namespace URIs and local names.
      factory.setNamespaceAware(true);
      return factory;
   }

   @Override
   public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      // Compares classes exactly, so a subclass of SAXSource is not claimed; the media type must
      // also pass the inherited isXmlType check.
      return SAXSource.class == type && isXmlType(mediaType);
   }

   @Override
   public SAXSource readFrom(Class<SAXSource> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
         InputStream entityStream) throws IOException, WebApplicationException {
      try {
         // A new parser per call: its XML reader holds parse state, so a reader shared between
         // concurrent bodies would interfere.
         return new SAXSource(SAX_PARSER_FACTORY.newSAXParser().getXMLReader(), new InputSource(entityStream));
      } catch (ParserConfigurationException | SAXException e) {
         // Factory and reader failures become an IOException, the checked exception this reader
         // method is allowed to throw.
         throw new IOException(e);
      }
   }

}
