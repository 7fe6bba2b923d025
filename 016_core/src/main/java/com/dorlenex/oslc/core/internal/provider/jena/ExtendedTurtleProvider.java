/*
 * Reads and writes OSLC resources as Turtle. Reading takes the first resource set through
 * Utils.readFirstFrom, with a callback that builds a bad-request response from an exception.
 * Writing builds a ResponseInfoWrapper from the response-info about, the website about, the
 * ResponseInfo and the current servlet request. It then calls Utils.writeTo with the negotiated
 * media type unchanged and a server-error callback.
 */
package com.dorlenex.oslc.core.internal.provider.jena;

import com.dorlenex.oslc.core.internal.provider.ResponseInfoWrapper;
import com.dorlenex.oslc.core.provider.jena.OslcTurtleProvider;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfo;

/**
 * Improves {@link OslcTurtleProvider} to:
 * 
 * <ul>
 * <li>use {@link ResponseInfoWrapper} to serialize resources</li>
 * <li>manage write errors</li>
 * </ul>
 */
@Produces("text/turtle")
@Consumes("text/turtle")
public class ExtendedTurtleProvider extends OslcTurtleProvider {

   @Override
   protected Object[] readFrom(Class<?> type, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws WebApplicationException {
      // The callback captures this request's media type and headers, so the bad-request response
      // is shaped for the same request.
      return Utils.readFirstFrom(type, mediaType, entityStream, e -> buildBadRequestResponse(e, mediaType, httpHeaders));
   }
   
   @Override
   protected void writeTo(
	   Object[] oslcResources, 
	   MediaType baseMediaType, 
	   MultivaluedMap<String, Object> multiHeaders, 
	   OutputStream entityStream, 
	   Map<String,Object> httpResponseHeaders, 
	   String oslcResponseInfoAbout, 
	   String oslcWebSiteAbout, 
	   ResponseInfo<?> responseInfo
   ) throws WebApplicationException {
      // httpServletRequest is the inherited per-request field, so the wrapper is rebuilt on each
      // write rather than kept.
      ResponseInfoWrapper info = ResponseInfoWrapper.create(oslcResponseInfoAbout, oslcWebSiteAbout, responseInfo, httpServletRequest);
      // Unlike the RDF/XML provider, the media type is never switched here, and the same
      // baseMediaType is used for both writing and error responses.
      Utils.writeTo(oslcResources, baseMediaType, info, entityStream, e -> buildServerErrorResponse(e, baseMediaType, multiHeaders));
   }
   
}
