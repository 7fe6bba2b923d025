/**
 * The prefixes are used when serializing these resources.
 */
@OslcSchema({@OslcNamespaceDefinition(prefix = "rdf", namespaceURI = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"),
        @OslcNamespaceDefinition(prefix = "dcterms", namespaceURI = "http://purl.org/dc/terms/"),
        @OslcNamespaceDefinition(prefix = "oslc", namespaceURI = "http://open-services.net/ns/core#"),
        @OslcNamespaceDefinition(prefix = "acc", namespaceURI = "http://open-services.net/ns/core/acc#"),
        @OslcNamespaceDefinition(prefix = "ldp", namespaceURI = "http://www.w3.org/ns/ldp#")})
package com.dorlenex.oslc.core.acc.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
