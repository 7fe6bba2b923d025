/**
 * The prefixes are used when serializing these resources. The wc_cm URI must match the namespace
 * and property definition URIs in the model classes exactly, including the trailing "#", or those
 * properties would fall outside the declared prefix.
 */
@OslcSchema({@OslcNamespaceDefinition(prefix = "dcterms", namespaceURI = "http://purl.org/dc/terms/"),
        @OslcNamespaceDefinition(prefix = "oslc", namespaceURI = "http://open-services.net/ns/core#"),
        @OslcNamespaceDefinition(prefix = "rdf", namespaceURI = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"),
        @OslcNamespaceDefinition(prefix = "oslc_cm", namespaceURI = "http://open-services.net/ns/cm#"),
        @OslcNamespaceDefinition(prefix = "foaf", namespaceURI = "http://xmlns.com/foaf/0.1/"),
        @OslcNamespaceDefinition(prefix = "acc", namespaceURI = "http://open-services.net/ns/core/acc#"),
        @OslcNamespaceDefinition(prefix = "wc_cm", namespaceURI = "http://namespaces.dorlenex.com/windchill/cm/1.0#"),
        @OslcNamespaceDefinition(prefix = "wc_cm_cus", namespaceURI = "http://namespaces.dorlenex.com/windchill/cm_custom/1.0#"),
        @OslcNamespaceDefinition(prefix = "process", namespaceURI = "http://jazz.net/ns/process#"),
        @OslcNamespaceDefinition(prefix = "rtc_cm", namespaceURI = "http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/")})
package com.dorlenex.oslc.app.wc.server.cm.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
