/*
 * Turns an incoming XML request body into a DOMSource, while writing XML sources is left to the
 * inherited SourceProvider. One namespace-aware DocumentBuilderFactory is built when the class
 * loads and shared by all requests. Each read asks that factory for a fresh document builder and
 * parses the whole body into a DOM tree. Malformed XML is reported to the client as 400, but
 * parser setup failures surface as IOException.
 */
package com.dorlenex.oslc.core.internal.provider;

import com.dorlenex.solstice.core.util.XmlFactories;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import org.xml.sax.SAXException;

/**
 * Reads an XML body as a {@link DOMSource}, parsed by a secure (namespace aware) document builder,
 * and writes any XML source.
 */
@Provider
@Produces({ MediaType.APPLICATION_XML, MediaType.TEXT_XML, "application/*+xml" })
@Consumes({ MediaType.APPLICATION_XML, MediaType.TEXT_XML, "application/*+xml" })
public class DOMSourceProvider extends SourceProvider implements MessageBodyReader<DOMSource> {

   // Shared across threads; only builders are created per call, because a DocumentBuilder is not
   // guaranteed to be thread-safe.
   private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = createDocumentBuilderFactory();

   private static DocumentBuilderFactory createDocumentBuilderFactory() {
      DocumentBuilderFactory factory = XmlFactories.newDocumentBuilderFactory();
      // Without this, prefixed element and attribute names would not resolve to namespace URIs in
      // the parsed tree.
      factory.setNamespaceAware(true);
      return factory;
   }

   @Override
   public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      // Exact class match: a request for Source or a DOMSource subclass is not handled by this
      // reader.
      return DOMSource.class == type && isXmlType(mediaType);
   }

   /**
    * A body that is not well-formed XML gives a 400 response.
    */
   @Override
   public DOMSource readFrom(Class<DOMSource> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
         InputStream entityStream) throws IOException, WebApplicationException {
      try {
         return new DOMSource(XmlFactories.newDocumentBuilder(DOCUMENT_BUILDER_FACTORY).parse(entityStream));
      } catch (SAXException e) {
         // SAXException means the client's body could not be parsed, so it maps to a client error.
         throw new WebApplicationException(e, Response.Status.BAD_REQUEST);
      } catch (ParserConfigurationException e) {
         // A builder that cannot be configured is a server fault, so it is kept out of the 400
         // path.
         throw new IOException(e);
      }
   }

}
