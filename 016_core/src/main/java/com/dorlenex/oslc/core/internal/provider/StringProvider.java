package com.dorlenex.oslc.core.internal.provider;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.MessageBodyWriter;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes a String body of any media type, in the charset named by the media type
 * (UTF-8 when none is named).
 */
@Provider
@Produces(MediaType.WILDCARD)
@Consumes(MediaType.WILDCARD)
public class StringProvider implements MessageBodyReader<String>, MessageBodyWriter<String> {

   /**
    * Returns the charset parameter of the media type, or UTF-8 when the media type is null, has
    * no charset parameter, or names an unknown charset.
    */
   public static Charset getCharset(MediaType mediaType) {
      String name = (mediaType == null) ? null : mediaType.getParameters().get(MediaType.CHARSET_PARAMETER);
      if (name != null) {
         try {
            return Charset.forName(name);
         } catch (IllegalArgumentException e) {
            // unknown or illegal charset name, use the default
         }
      }
      return StandardCharsets.UTF_8;
   }

   @Override
   public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      return String.class == type;
   }

   @Override
   public String readFrom(Class<String> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
         throws IOException, WebApplicationException {
      return new String(entityStream.readAllBytes(), getCharset(mediaType));
   }

   @Override
   public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      return String.class == type;
   }

   @Override
   public long getSize(String t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      // deprecated by JAX-RS 2.0 and ignored by the jax-rs engine
      return -1;
   }

   @Override
   public void writeTo(String t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
         throws IOException, WebApplicationException {
      entityStream.write(t.getBytes(getCharset(mediaType)));
   }

}
