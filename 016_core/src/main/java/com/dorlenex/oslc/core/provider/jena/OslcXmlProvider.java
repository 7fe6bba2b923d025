package com.dorlenex.oslc.core.provider.jena;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

/**
 * Acts as {@link OslcRdfXmlProvider} does, for plain XML (abbreviated RDF/XML).
 */
@Produces({ OslcMediaType.APPLICATION_XML, OslcMediaType.TEXT_XML })
@Consumes({ OslcMediaType.APPLICATION_XML, OslcMediaType.TEXT_XML })
public class OslcXmlProvider extends OslcRdfXmlProvider {
}
