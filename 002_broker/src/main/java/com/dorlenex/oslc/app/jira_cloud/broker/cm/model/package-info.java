/**
 * The prefixes are used when serializing the Jira change requests (RDF/JSON needs one for every namespace of the
 * written properties).
 */
@OslcSchema({@OslcNamespaceDefinition(prefix = "rdf", namespaceURI = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"),
        @OslcNamespaceDefinition(prefix = "rdfs", namespaceURI = "http://www.w3.org/2000/01/rdf-schema#"),
        @OslcNamespaceDefinition(prefix = "dcterms", namespaceURI = "http://purl.org/dc/terms/"),
        @OslcNamespaceDefinition(prefix = "oslc", namespaceURI = "http://open-services.net/ns/core#"),
        @OslcNamespaceDefinition(prefix = "oslc_cm", namespaceURI = "http://open-services.net/ns/cm#"),
        @OslcNamespaceDefinition(prefix = "acc", namespaceURI = "http://open-services.net/ns/core/acc#"),
        @OslcNamespaceDefinition(prefix = "process", namespaceURI = "http://jazz.net/ns/process#"),
        @OslcNamespaceDefinition(prefix = "rtc_cm", namespaceURI = "http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/"),
        @OslcNamespaceDefinition(prefix = JiraNamespace.NAMESPACE_PREFIX, namespaceURI = JiraNamespace.NAMESPACE_URI)})
package com.dorlenex.oslc.app.jira_cloud.broker.cm.model;

import com.dorlenex.oslc.app.jira_cloud.broker.core.model.JiraNamespace;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
