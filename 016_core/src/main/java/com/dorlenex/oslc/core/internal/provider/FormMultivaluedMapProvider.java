/*
 * Converts form-encoded bodies to and from a MultivaluedMap of strings. readFrom decodes the whole
 * body at once: it splits it into pairs, splits each pair at its first '=', and URL-decodes both
 * sides into the map. writeTo reverses this, encoding every name and value pair and joining them
 * with '&'. Both sides take the charset from the media type through StringProvider, so reading and
 * writing agree only when the same media type is used.
 */
package com.dorlenex.oslc.core.internal.provider;

import com.dorlenex.oslc.core.util.MultivaluedMaps;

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
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes an HTML form body (application/x-www-form-urlencoded) as a
 * {@code MultivaluedMap<String, String>}. Names and values are URL-encoded in the charset of the
 * media type (UTF-8 when none is named).
 */
@Provider
@Produces(MediaType.APPLICATION_FORM_URLENCODED)
@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
public class FormMultivaluedMapProvider implements MessageBodyReader<MultivaluedMap<String, String>>, MessageBodyWriter<MultivaluedMap<String, String>> {

   @Override
   public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      // Only the Java type is checked; the form media type is enforced by the @Consumes
      // annotation.
      return MultivaluedMap.class.isAssignableFrom(type);
   }

   /**
    * Pairs are separated by '&amp;'; a pair without '=' gives an empty value, and empty pairs are
    * skipped. Example: "a=1&amp;a=2&amp;b" gives a=[1, 2] and b=[""].
    */
   @Override
   public MultivaluedMap<String, String> readFrom(Class<MultivaluedMap<String, String>> type, Type genericType, Annotation[] annotations, MediaType mediaType,
         MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
      Charset charset = StringProvider.getCharset(mediaType);
      // The full body is held in memory before parsing.
      String content = new String(entityStream.readAllBytes(), charset);
      MultivaluedMap<String, String> result = MultivaluedMaps.create();
      // Splitting happens before decoding, so an encoded %26 inside a name or value does not start
      // a new pair.
      for (String pair : content.split("&")) {
         if (pair.isEmpty()) {
            continue;
         }
         // Only the first '=' splits: "x=a=b" gives name x and value "a=b".
         int index = pair.indexOf('=');
         String name = (index < 0) ? pair : pair.substring(0, index);
         String value = (index < 0) ? "" : pair.substring(index + 1);
         // URLDecoder also turns '+' into a space and throws IllegalArgumentException on a
         // malformed percent escape.
         result.add(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
      }
      return result;
   }

   @Override
   public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      return MultivaluedMap.class.isAssignableFrom(type);
   }

   @Override
   public long getSize(MultivaluedMap<String, String> t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      // deprecated by JAX-RS 2.0 and ignored by the jax-rs engine
      return -1;
   }

   @Override
   public void writeTo(MultivaluedMap<String, String> form, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
         MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
      Charset charset = StringProvider.getCharset(mediaType);
      StringBuilder buffer = new StringBuilder();
      for (Map.Entry<String, List<String>> entry : form.entrySet()) {
         for (String value : entry.getValue()) {
            // Puts '&' before every pair except the first, so there is no trailing separator.
            if (buffer.length() > 0) {
               buffer.append('&');
            }
            buffer.append(URLEncoder.encode(entry.getKey(), charset));
            // A null value writes the name alone, which readFrom reads back as an empty string. A
            // name whose list is empty is not written at all.
            if (value != null) {
               buffer.append('=').append(URLEncoder.encode(value, charset));
            }
         }
      }
      // The body is built completely and written in one call.
      entityStream.write(buffer.toString().getBytes(charset));
   }

}
