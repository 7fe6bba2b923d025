/**
 * The prefixes are used when serializing these resources (RDF/JSON needs one for every namespace
 * of the written properties, the inline feedback's included).
 */
@OslcSchema({@OslcNamespaceDefinition(prefix = "rdf", namespaceURI = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"),
        @OslcNamespaceDefinition(prefix = "dcterms", namespaceURI = "http://purl.org/dc/terms/"),
        @OslcNamespaceDefinition(prefix = "foaf", namespaceURI = "http://xmlns.com/foaf/0.1/"),
        @OslcNamespaceDefinition(prefix = DorlenexFeedback.NAMESPACE_PREFIX, namespaceURI = DorlenexFeedback.NAMESPACE_URI),
        @OslcNamespaceDefinition(prefix = DorlenexSecurity.NAMESPACE_PREFIX, namespaceURI = DorlenexSecurity.NAMESPACE_URI)})
package com.dorlenex.oslc.server.security.model;

import com.dorlenex.oslc.server.model.DorlenexFeedback;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
