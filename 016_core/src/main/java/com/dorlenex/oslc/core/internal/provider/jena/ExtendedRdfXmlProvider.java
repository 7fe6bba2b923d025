/*
 * Reads a single OSLC resource set from RDF/XML through Utils.readFirstFrom. Writes through
 * Utils.writeTo, using a ResponseInfoWrapper built from the response-info about, the website
 * about, the ResponseInfo and the current request. Before writing, getWriterContentType may swap
 * the media type handed to the writer. ExtendedJsonLdProvider inherits all of this. Its base type
 * is JSON-LD, not RDF/XML, so the swap never applies there. Both paths pass callbacks that build
 * bad-request or server-error responses from an exception.
 */
package com.dorlenex.oslc.core.internal.provider.jena;

import com.dorlenex.oslc.core.internal.provider.ResponseInfoWrapper;
import com.dorlenex.oslc.core.provider.jena.OslcRdfXmlProvider;
import com.dorlenex.oslc.core.util.MediaTypes;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.Provider;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfo;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;

/**
 * Improves {@link OslcRdfXmlProvider} to:
 * 
 * <ul>
 * <li>use {@link ResponseInfoWrapper} to serialize resources</li>
 * <li>manage write errors</li>
 * <li>optionally write a single service provider catalog or service provider as abbreviated XML</li>
 * </ul>
 */
@Provider
@Produces("application/rdf+xml")
@Consumes("application/rdf+xml")
public class ExtendedRdfXmlProvider extends OslcRdfXmlProvider {

   /**
    * System property name. It is read on every write, so changing it takes effect without
    * restarting.
    */
   private static final String OPTION_FORCE_XML_ABBREVIATED = "oslc.forceXMLAbbreviatedForServiceProviders";

   @Override
   protected Object[] readFrom(Class<?> type, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws WebApplicationException {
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
      ResponseInfoWrapper info = ResponseInfoWrapper.create(oslcResponseInfoAbout, oslcWebSiteAbout, responseInfo, httpServletRequest);
      // abbreviated XML is forced when writing a single service provider catalog or service provider,
      // only when enabled with a system property
      MediaType writerMediaType = getWriterContentType(oslcResources, baseMediaType);
      // The error callback uses baseMediaType, not writerMediaType, so error responses stay in the
      // type the client negotiated.
      Utils.writeTo(oslcResources, writerMediaType, info, entityStream, e -> buildServerErrorResponse(e, baseMediaType, multiHeaders));
   }
   
   private MediaType getWriterContentType(Object[] oslcResources, MediaType baseMediaType) {
      // The swap needs exactly one resource. For example, a single ServiceProviderCatalog,
      // application/rdf+xml and the property set to "true" yield application/xml. Two resources,
      // or text/turtle, keep baseMediaType.
      if ((oslcResources.length == 1) && (oslcResources[0] instanceof ServiceProviderCatalog || oslcResources[0] instanceof ServiceProvider)) {
         if (MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_RDF_XML_TYPE, baseMediaType) && getBooleanOption(OPTION_FORCE_XML_ABBREVIATED)) {
            return OslcMediaType.APPLICATION_XML_TYPE;
         }
      }
      return baseMediaType;
   }

   private boolean getBooleanOption(String name) {
      // An unset or empty property gives false. Otherwise Boolean.parseBoolean applies: "TRUE"
      // gives true, while "yes" or "1" give false.
      String value = System.getProperty(name);
      if (Strings.nonEmpty(value)) {
         return Boolean.parseBoolean(value);
      }
      return false;
   }
   
}
