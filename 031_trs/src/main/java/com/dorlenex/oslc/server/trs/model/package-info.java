/**
 * The prefixes are used when serializing these resources (RDF/JSON needs one for every namespace
 * of the written properties, the inline statuses, processes and project areas included).
 */
@OslcSchema({@OslcNamespaceDefinition(prefix = "rdf", namespaceURI = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"),
        @OslcNamespaceDefinition(prefix = "dcterms", namespaceURI = "http://purl.org/dc/terms/"),
        @OslcNamespaceDefinition(prefix = "oslc", namespaceURI = "http://open-services.net/ns/core#"),
        @OslcNamespaceDefinition(prefix = "acc", namespaceURI = "http://open-services.net/ns/core/acc#"),
        @OslcNamespaceDefinition(prefix = JazzNetProcess.NAMESPACE_PREFIX, namespaceURI = JazzNetProcess.NAMESPACE_URI),
        @OslcNamespaceDefinition(prefix = DorlenexTrs.NAMESPACE_PREFIX, namespaceURI = DorlenexTrs.NAMESPACE_URI)})
package com.dorlenex.oslc.server.trs.model;

import com.dorlenex.oslc.app.jazz.model.JazzNetProcess;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
