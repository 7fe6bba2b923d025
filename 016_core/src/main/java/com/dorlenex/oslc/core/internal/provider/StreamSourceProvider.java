/*
 * Gives an XML request body to callers as a StreamSource over the raw entity stream, with no
 * parsing or charset handling done here. The type check asks for an exact StreamSource class and
 * defers the media type to the inherited isXmlType check.
 */
package com.dorlenex.oslc.core.internal.provider;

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

import javax.xml.transform.stream.StreamSource;

/**
 * Reads an XML body as a {@link StreamSource} over the entity stream, and writes any XML source.
 */
@Provider
@Produces({ MediaType.APPLICATION_XML, MediaType.TEXT_XML, "application/*+xml" })
@Consumes({ MediaType.APPLICATION_XML, MediaType.TEXT_XML, "application/*+xml" })
public class StreamSourceProvider extends SourceProvider implements MessageBodyReader<StreamSource> {

   @Override
   public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      // An exact class match, so subclasses of StreamSource are left to other readers.
      return StreamSource.class == type && isXmlType(mediaType);
   }

   @Override
   public StreamSource readFrom(Class<StreamSource> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
         InputStream entityStream) throws IOException, WebApplicationException {
      // No system ID is set, so the source gives no base URI for resolving relative references
      // inside the document; the encoding is left to whatever consumes the source.
      return new StreamSource(entityStream);
   }

}
