/*
 * Writes JAX-RS response entities of type Source to the entity stream by running them through a
 * JAXP transformer created with no stylesheet, which copies the XML unchanged. isWriteable accepts
 * a Source only when the media type is XML-like, as decided by isXmlType. getSize always returns
 * -1, leaving the length unknown. Transformer failures during a write are rethrown as IOException.
 */
package com.dorlenex.oslc.core.internal.provider;

import com.dorlenex.oslc.core.util.MediaTypes;
import com.dorlenex.solstice.core.util.XmlFactories;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

abstract class SourceProvider implements MessageBodyWriter<Source> {
   
   /**
    * One factory is shared by all instances. A new Transformer is created for each write, so no
    * transformer state is shared between concurrent responses.
    */
   private static TransformerFactory transformerFactory = XmlFactories.newTransformerFactory();
   
   final boolean isXmlType(MediaType mediaType) {
      // Parameters are ignored, so "text/xml; charset=UTF-8" matches the first test. The third
      // test accepts any application subtype ending in "+xml", such as "application/rdf+xml".
      // "text/html" fails all three tests.
      if (MediaTypes.equalsIgnoreParameters(MediaType.TEXT_XML_TYPE, mediaType) ||
         MediaTypes.equalsIgnoreParameters(MediaType.APPLICATION_XML_TYPE, mediaType) ||
         (mediaType.getType().equals("application") && mediaType.getSubtype().endsWith("+xml"))) {
         return true;
      }
      return false;
   }

   @Override
   public final long getSize(Source t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      // deprecated by JAX-RS 2.0 and ignored by the jax-rs engine
      return -1;
   }

   @Override
   public final boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      if (Source.class.isAssignableFrom(type) && isXmlType(mediaType)) {
         return true;
      }
      return false;
   }

   @Override
   public final void writeTo(Source t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
      try {
         // TransformerConfigurationException is a TransformerException, so a failure to create the
         // transformer is also wrapped into the IOException.
         transformerFactory.newTransformer().transform(t, new StreamResult(entityStream));
      } catch (TransformerException e) {
         throw new IOException(e);
      }
   }
   
}
