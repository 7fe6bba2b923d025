package com.dorlenex.oslc.core.internal.provider.jena;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.ext.Provider;

/**
 * Manages errors and acts as {@link ExtendedRdfXmlArrayProvider} does, for plain XML (abbreviated RDF/XML).
 */
@Provider
@Produces({ "application/xml", "text/xml" })
@Consumes({ "application/xml", "text/xml" })
public class ExtendedXmlArrayProvider extends ExtendedRdfXmlArrayProvider {
}
