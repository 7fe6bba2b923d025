/**
 * The prefixes are used when serializing these resources (RDF/JSON needs one for every namespace
 * of the written properties).
 */
@OslcSchema({@OslcNamespaceDefinition(prefix = "rdf", namespaceURI = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"),
        @OslcNamespaceDefinition(prefix = "rdfs", namespaceURI = "http://www.w3.org/2000/01/rdf-schema#"),
        @OslcNamespaceDefinition(prefix = "dcterms", namespaceURI = "http://purl.org/dc/terms/"),
        @OslcNamespaceDefinition(prefix = "oslc", namespaceURI = "http://open-services.net/ns/core#"),
        @OslcNamespaceDefinition(prefix = "foaf", namespaceURI = "http://xmlns.com/foaf/0.1/"),
        @OslcNamespaceDefinition(prefix = "acc", namespaceURI = "http://open-services.net/ns/core/acc#"),
        @OslcNamespaceDefinition(prefix = "jfs", namespaceURI = "http://jazz.net/xmlns/prod/jazz/jfs/1.0/"),
        @OslcNamespaceDefinition(prefix = "jd", namespaceURI = "http://jazz.net/xmlns/prod/jazz/discovery/1.0/")})
package com.dorlenex.oslc.core.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
