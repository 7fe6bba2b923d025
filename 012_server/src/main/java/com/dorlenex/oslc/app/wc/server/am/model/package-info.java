/**
 * The prefixes are used when serializing these resources. The wc_am URI must match the namespace and property
 * definition URIs in the model classes exactly, including the trailing "#".
 */
@OslcSchema({@OslcNamespaceDefinition(prefix = "dcterms", namespaceURI = "http://purl.org/dc/terms/"),
        @OslcNamespaceDefinition(prefix = "oslc", namespaceURI = "http://open-services.net/ns/core#"),
        @OslcNamespaceDefinition(prefix = "rdf", namespaceURI = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"),
        @OslcNamespaceDefinition(prefix = "oslc_am", namespaceURI = "http://open-services.net/ns/am#"),
        @OslcNamespaceDefinition(prefix = "foaf", namespaceURI = "http://xmlns.com/foaf/0.1/"),
        @OslcNamespaceDefinition(prefix = "acc", namespaceURI = "http://open-services.net/ns/core/acc#"),
        @OslcNamespaceDefinition(prefix = "dm_linktypes", namespaceURI = "http://jazz.net/ns/dm/linktypes#"),
        @OslcNamespaceDefinition(prefix = "wc_am", namespaceURI = "http://namespaces.dorlenex.com/windchill/am#"),
        @OslcNamespaceDefinition(prefix = "wc_am_cus", namespaceURI = "http://namespaces.dorlenex.com/windchill/am_custom#"),
        @OslcNamespaceDefinition(prefix = "process", namespaceURI = "http://jazz.net/ns/process#")})
package com.dorlenex.oslc.app.wc.server.am.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
