package com.dorlenex.oslc.core.provider.jena;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

/**
 * Acts as {@link OslcRdfXmlProvider} does, for Turtle.
 */
@Produces(OslcMediaType.TEXT_TURTLE)
@Consumes(OslcMediaType.TEXT_TURTLE)
public class OslcTurtleProvider extends OslcRdfXmlProvider {
}
