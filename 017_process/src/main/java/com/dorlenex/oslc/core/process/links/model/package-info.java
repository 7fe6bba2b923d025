/**
 * The prefixes are used when serializing these resources (RDF/JSON needs one for every namespace
 * of the written properties).
 */
@OslcSchema({@OslcNamespaceDefinition(prefix = OslcConstants.RDF_NAMESPACE_PREFIX, namespaceURI = OslcConstants.RDF_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConstants.DCTERMS_NAMESPACE_PREFIX, namespaceURI = OslcConstants.DCTERMS_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConstants.OSLC_CORE_NAMESPACE_PREFIX, namespaceURI = OslcConstants.OSLC_CORE_NAMESPACE),
        @OslcNamespaceDefinition(prefix = DorlenexLinks.NAMESPACE_PREFIX, namespaceURI = DorlenexLinks.NAMESPACE_URI),
        @OslcNamespaceDefinition(prefix = JazzDiscovery.NAMESPACE_PREFIX, namespaceURI = JazzDiscovery.NAMESPACE_URI)})
package com.dorlenex.oslc.core.process.links.model;

import com.dorlenex.oslc.app.jazz.model.JazzDiscovery;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
import org.eclipse.lyo.oslc4j.core.model.OslcConstants;
