package com.dorlenex.oslc.core.internal.provider.jena;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.ext.Provider;

/**
 * Manages errors and acts as {@link ExtendedRdfXmlCollectionProvider} does, for Turtle.
 */
@Provider
@Produces("text/turtle")
@Consumes("text/turtle")
public class ExtendedTurtleCollectionProvider extends ExtendedRdfXmlCollectionProvider {
}
