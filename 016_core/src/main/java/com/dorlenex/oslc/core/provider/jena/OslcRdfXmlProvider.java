package com.dorlenex.oslc.core.provider.jena;

import com.dorlenex.oslc.core.internal.provider.ProviderErrors;
import com.dorlenex.oslc.core.internal.provider.ResponseInfoWrapper;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfo;

/**
 * Reads and writes a single OSLC resource as RDF/XML, on the model of Lyo's {@link org.eclipse.lyo.oslc4j.provider.jena.OslcRdfXmlProvider}, which
 * it extends for the type checks and the error responses; reading and writing go through
 * {@link JenaIO} and {@link JenaModelHelper}.
 * <p>
 * Subclasses override the protected {@code readFrom} and {@code writeTo} hooks and report write
 * failures with {@link #buildServerErrorResponse(Exception, MediaType, MultivaluedMap)}.
 */
public class OslcRdfXmlProvider extends org.eclipse.lyo.oslc4j.provider.jena.OslcRdfXmlProvider {

   /**
    * Lyo takes every type that is not an array or a collection; plain Java, XML and JSON types (String, InputStream,
    * JsonObject...) are left to their own providers.
    */
   @Override
   public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      return !isPlainType(type) && super.isReadable(type, genericType, annotations, mediaType);
   }

   @Override
   public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      return !isPlainType(type) && super.isWriteable(type, genericType, annotations, mediaType);
   }

   private static boolean isPlainType(Class<?> type) {
      String name = type.getName();
      return type.isPrimitive() || name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jakarta.") || name.startsWith("org.w3c.");
   }

   @Override
   protected void writeTo(Object[] objects, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream, Map<String, Object> properties,
         String descriptionURI, String responseInfoURI, ResponseInfo<?> responseInfo) throws WebApplicationException {
      ProviderSupport.write(objects, mediaType, descriptionURI, responseInfoURI, responseInfo, properties, entityStream, e -> buildServerErrorResponse(e, mediaType, httpHeaders));
   }

   @Override
   protected Object[] readFrom(Class<?> type, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws WebApplicationException {
      return ProviderSupport.read(type, mediaType, entityStream, e -> buildBadRequestResponse(e, mediaType, httpHeaders));
   }

   @Override
   protected void writeTo(boolean queryResult, Object[] objects, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
         throws WebApplicationException {
      ResponseInfoWrapper info = ResponseInfoWrapper.create(queryResult, httpServletRequest);
      ProviderSupport.write(objects, mediaType, info.getDescriptionURI(), info.getResponseInfoURI(), info.getResponseInfo(),
            (info.getResponseInfo() == null) ? null : info.getResponseInfo().properties(), entityStream, e -> buildServerErrorResponse(e, mediaType, httpHeaders));
   }

   /**
    * Same as {@link #buildBadRequestResponse(Exception, MediaType, MultivaluedMap)}, with the
    * 500 status.
    */
   protected Response buildServerErrorResponse(Exception e, MediaType errorMediaType, MultivaluedMap<String, ?> headers) {
      return ProviderErrors.toServerError(buildBadRequestResponse(e, errorMediaType, headers));
   }

}
