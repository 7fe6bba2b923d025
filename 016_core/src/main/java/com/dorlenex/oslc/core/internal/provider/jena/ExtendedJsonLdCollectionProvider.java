package com.dorlenex.oslc.core.internal.provider.jena;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.ext.Provider;

/**
 * Manages errors and acts as {@link ExtendedRdfXmlCollectionProvider} does, for JSON-LD.
 */
@Provider
@Produces("application/ld+json")
@Consumes("application/ld+json")
public class ExtendedJsonLdCollectionProvider extends ExtendedRdfXmlCollectionProvider {
}
