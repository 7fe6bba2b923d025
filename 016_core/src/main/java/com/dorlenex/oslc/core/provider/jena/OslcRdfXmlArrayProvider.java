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

/**
 * Reads and writes arrays of OSLC resources as RDF/XML, on the model of Lyo's {@link org.eclipse.lyo.oslc4j.provider.jena.OslcRdfXmlArrayProvider}, which
 * it extends for the type checks and the error responses; reading and writing go through
 * {@link JenaIO} and {@link JenaModelHelper}.
 * <p>
 * Subclasses override the protected {@code readFrom} and {@code writeTo} hooks and report write
 * failures with {@link #buildServerErrorResponse(Exception, MediaType, MultivaluedMap)}.
 */
public class OslcRdfXmlArrayProvider extends org.eclipse.lyo.oslc4j.provider.jena.OslcRdfXmlArrayProvider {

   /**
    * Only arrays: Lyo's own check leaves the choice to the JAX-RS runtime.
    */
   @Override
   public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      return type.isArray() && super.isReadable(type, genericType, annotations, mediaType);
   }

   @Override
   public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      return type.isArray() && super.isWriteable(type, genericType, annotations, mediaType);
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
