/**
 * The prefixes are used when serializing these resources (RDF/JSON needs one for every namespace
 * of the written properties, the inline functional user and state error included).
 */
@OslcSchema({@OslcNamespaceDefinition(prefix = OslcConstants.RDF_NAMESPACE_PREFIX, namespaceURI = OslcConstants.RDF_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConstants.DCTERMS_NAMESPACE_PREFIX, namespaceURI = OslcConstants.DCTERMS_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConstants.OSLC_CORE_NAMESPACE_PREFIX, namespaceURI = OslcConstants.OSLC_CORE_NAMESPACE),
        @OslcNamespaceDefinition(prefix = Foaf.NAMESPACE_PREFIX, namespaceURI = Foaf.NAMESPACE_URI),
        @OslcNamespaceDefinition(prefix = DorlenexOAuth.NAMESPACE_PREFIX, namespaceURI = DorlenexOAuth.NAMESPACE_URI)})
package com.dorlenex.oslc.server.oauth.model;

import com.dorlenex.oslc.core.model.Foaf;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
import org.eclipse.lyo.oslc4j.core.model.OslcConstants;
