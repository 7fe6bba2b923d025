/*
 * Reads and writes OSLC resource collections as RDF/XML. Reads use Utils.readAllFrom, and writes
 * use Utils.writeTo with a ResponseInfoWrapper made from the array flag and the current request.
 * Each call gets a callback that builds a bad-request or server-error response from an exception.
 * The JSON-LD and Turtle collection providers extend this class and override only the media type
 * annotations.
 */
package com.dorlenex.oslc.core.internal.provider.jena;

import com.dorlenex.oslc.core.internal.provider.ResponseInfoWrapper;
import com.dorlenex.oslc.core.provider.jena.OslcRdfXmlCollectionProvider;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.Provider;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Improves {@link OslcRdfXmlCollectionProvider} to:
 * 
 * <ul>
 * <li>use {@link ResponseInfoWrapper} to serialize resources</li>
 * <li>manage write errors</li>
 * </ul>
 */
@Provider
@Produces("application/rdf+xml")
@Consumes("application/rdf+xml")
public class ExtendedRdfXmlCollectionProvider extends OslcRdfXmlCollectionProvider {

   @Override
   protected Object[] readFrom(Class<?> type, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws WebApplicationException {
      // The error callback reuses this request's media type and headers.
      return Utils.readAllFrom(type, mediaType, entityStream, e -> buildBadRequestResponse(e, mediaType, httpHeaders));
   }
   
   @Override
   protected void writeTo(boolean asArray, Object[] resources, MediaType baseMediaType, MultivaluedMap<String, Object> multiHeaders, OutputStream entityStream) throws WebApplicationException {
      // The wrapper reads the inherited per-request field, so it must not be cached between calls.
      ResponseInfoWrapper info = ResponseInfoWrapper.create(asArray, httpServletRequest);
      Utils.writeTo(resources, baseMediaType, info, entityStream, e -> buildServerErrorResponse(e, baseMediaType, multiHeaders));
   }

}
