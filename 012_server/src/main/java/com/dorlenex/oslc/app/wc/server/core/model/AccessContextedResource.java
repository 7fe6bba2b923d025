/*
 * Declares an optional OSLC accessContext property holding a URI; the Lyo annotations on the
 * getter give its RDF property name, title and zero-or-one cardinality.
 */
package com.dorlenex.oslc.app.wc.server.core.model;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.model.Occurs;

public interface AccessContextedResource {

	@OslcDescription("The AccessContext URI for the Resource")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcPropertyDefinition("http://open-services.net/ns/core/acc#accessContext")
	@OslcName("accessContext")
	@OslcTitle("AccessContext")
	public URI getAccessContext();

	/**
	 * The setter has no annotations of its own; Lyo takes the property definition from the
	 * matching getter.
	 */
	public void setAccessContext(URI accessContext);

}
