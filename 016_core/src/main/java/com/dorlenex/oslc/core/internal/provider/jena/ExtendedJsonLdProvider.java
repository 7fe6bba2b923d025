package com.dorlenex.oslc.core.internal.provider.jena;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;

/**
 * Manages errors and acts as {@link ExtendedRdfXmlProvider} does, for JSON-LD.
 */
@Produces("application/ld+json")
@Consumes("application/ld+json")
public class ExtendedJsonLdProvider extends ExtendedRdfXmlProvider {
}
