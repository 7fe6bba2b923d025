/*
 * Configures Lyo through system properties once, when the class loads, and picks message body
 * providers for OSLC resource formats. getInstances returns the provider classes for JAX-RS
 * registration. createReader and createWriter build a single new provider for one media type. Both
 * entry points share only the static setup done at load time.
 */
package com.dorlenex.oslc.core.provider;

import com.dorlenex.licensing.LicenseService;
import com.dorlenex.oslc.core.internal.provider.jena.ExtendedCompactRdfProvider;
import com.dorlenex.oslc.core.internal.provider.jena.ExtendedJsonLdArrayProvider;
import com.dorlenex.oslc.core.internal.provider.jena.ExtendedJsonLdCollectionProvider;
import com.dorlenex.oslc.core.internal.provider.jena.ExtendedJsonLdProvider;
import com.dorlenex.oslc.core.internal.provider.jena.ExtendedRdfXmlArrayProvider;
import com.dorlenex.oslc.core.internal.provider.jena.ExtendedRdfXmlCollectionProvider;
import com.dorlenex.oslc.core.internal.provider.jena.ExtendedRdfXmlProvider;
import com.dorlenex.oslc.core.internal.provider.jena.ExtendedTurtleArrayProvider;
import com.dorlenex.oslc.core.internal.provider.jena.ExtendedTurtleCollectionProvider;
import com.dorlenex.oslc.core.internal.provider.jena.ExtendedTurtleProvider;
import com.dorlenex.oslc.core.internal.provider.jena.ExtendedXmlArrayProvider;
import com.dorlenex.oslc.core.internal.provider.jena.ExtendedXmlCollectionProvider;
import com.dorlenex.oslc.core.internal.provider.jena.ExtendedXmlProvider;
import com.dorlenex.oslc.core.internal.provider.json.ExtendedRdfJsonArrayProvider;
import com.dorlenex.oslc.core.internal.provider.json.ExtendedRdfJsonCollectionProvider;
import com.dorlenex.oslc.core.internal.provider.json.ExtendedRdfJsonProvider;
import com.dorlenex.oslc.core.model.SequenceList;
import com.dorlenex.oslc.core.provider.internal.RdfCollections;
import com.dorlenex.oslc.core.provider.jena.OslcCompactRdfProvider;
import com.dorlenex.oslc.core.provider.json.OslcCompactJsonProvider;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.MessageBodyWriter;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

public class OslcProvidersRegistry {

    static {
        // The static block runs once per class loader, before any method here executes, so both
        // settings are in place before a provider is chosen or listed.
        configureLogging();
        configureSequenceType();
    }

    /**
     * Sets Lyo datatype handling rather than logging. strictDatatypes is always forced to false,
     * overwriting any prior value. disableHostResolution is set to true only when it is unset or
     * empty, so an explicit "false" survives.
     */
    private static void configureLogging() {
        System.setProperty("org.eclipse.lyo.oslc4j.strictDatatypes", Boolean.FALSE.toString());

        // disable host resolution unless explicitly configured
        if (Strings.isEmpty(System.getProperty("org.eclipse.lyo.oslc4j.disableHostResolution"))) {
            System.setProperty("org.eclipse.lyo.oslc4j.disableHostResolution", Boolean.TRUE.toString());
        }
    }

    private static void configureSequenceType() {
        // Hands SequenceList.class to RdfCollections as its sequence type, process-wide, since the
        // setter is static.
        RdfCollections.setSequenceType(SequenceList.class);
    }

	/**
	 * Returns all enabled resource format providers.
	 * 
	 * @return all enabled resource format providers.
	 */
	public static Set<Class<?>> getInstances() {
	    // License activation runs on every call, before any class is collected.
	    LicenseService.activate("com.dorlenex.oslc.core");
	    
        // A new HashSet is built per call, so a caller may change the result without affecting
        // later calls. Its iteration order is unspecified. It holds 17 classes.
        Set<Class<?>> result = new HashSet<>();

		result.add(ExtendedCompactRdfProvider.class);

		result.add(ExtendedRdfXmlArrayProvider.class);
		result.add(ExtendedRdfXmlCollectionProvider.class);
		result.add(ExtendedRdfXmlProvider.class);

		result.add(ExtendedXmlArrayProvider.class);
		result.add(ExtendedXmlCollectionProvider.class);
		result.add(ExtendedXmlProvider.class);

		result.add(ExtendedTurtleArrayProvider.class);
		result.add(ExtendedTurtleCollectionProvider.class);
		result.add(ExtendedTurtleProvider.class);

		result.add(ExtendedJsonLdArrayProvider.class);
		result.add(ExtendedJsonLdCollectionProvider.class);
		result.add(ExtendedJsonLdProvider.class);
		result.add(OslcCompactJsonProvider.class);

		result.add(ExtendedRdfJsonArrayProvider.class);
		result.add(ExtendedRdfJsonCollectionProvider.class);
		result.add(ExtendedRdfJsonProvider.class);

		return result;
	}

    /**
     * Each call returns a fresh provider and caches nothing. The unchecked cast relies on
     * createProvider's choice also being a MessageBodyReader.
     */
    public static MessageBodyReader<Object> createReader(MediaType contentType) {
        return (MessageBodyReader<Object>) createProvider(contentType);
    }
    
    /**
     * Shares createProvider with createReader, so a given media type gets the same provider class
     * for reading and writing.
     */
    public static MessageBodyWriter<Object> createWriter(MediaType contentType) {
        return (MessageBodyWriter<Object>) createProvider(contentType);

    }
    
    private static Object createProvider(MediaType contentType) {
        if (contentType == null) {
            throw new IllegalArgumentException("Media-type must not be null");
        }
        
        // Because this check comes first, any full wildcard media type resolves to the RDF/JSON
        // provider.
        if (OslcMediaType.APPLICATION_JSON_TYPE.isCompatible(contentType)) {
            return new ExtendedRdfJsonProvider();
        }        
        
        if (OslcMediaType.APPLICATION_JSON_LD_TYPE.isCompatible(contentType)) {
            return new ExtendedJsonLdProvider();
        }
        
        if (OslcMediaType.APPLICATION_RDF_XML_TYPE.isCompatible(contentType)) {
            return new ExtendedRdfXmlProvider();
        }
        
        if (OslcMediaType.APPLICATION_X_OSLC_COMPACT_JSON_TYPE.isCompatible(contentType)) {
            return new OslcCompactJsonProvider();
        }
  
        if (OslcMediaType.APPLICATION_X_OSLC_COMPACT_XML_TYPE.isCompatible(contentType)) {
            return new OslcCompactRdfProvider();
        }
        
        if (OslcMediaType.APPLICATION_XML_TYPE.isCompatible(contentType)) {
            return new ExtendedXmlProvider(); // same provider as text/xml
        }
        
        if (OslcMediaType.TEXT_TURTLE_TYPE.isCompatible(contentType)) {
            return new ExtendedTurtleProvider();
        }
        
        if (OslcMediaType.TEXT_XML_TYPE.isCompatible(contentType)) {
            return new ExtendedXmlProvider();
        }

        // Reached for any type matching none of the eight checks, such as "text/html".
        throw new IllegalArgumentException("Unsupported media-type: " + contentType);
    }
	
	/**
	 * Private and empty, so the class serves only through its static members.
	 */
	private OslcProvidersRegistry() {
	}

}
