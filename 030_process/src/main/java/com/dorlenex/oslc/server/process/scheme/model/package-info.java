/**
 * The prefixes are used when serializing these resources (RDF/JSON needs one for every namespace
 * of the written properties, the inline friends and link types included).
 */
@OslcSchema({@OslcNamespaceDefinition(prefix = OslcConstants.RDF_NAMESPACE_PREFIX, namespaceURI = OslcConstants.RDF_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConstants.DCTERMS_NAMESPACE_PREFIX, namespaceURI = OslcConstants.DCTERMS_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConstants.OSLC_CORE_NAMESPACE_PREFIX, namespaceURI = OslcConstants.OSLC_CORE_NAMESPACE),
        @OslcNamespaceDefinition(prefix = DorlenexProcessScheme.NAMESPACE_PREFIX, namespaceURI = DorlenexProcessScheme.NAMESPACE_URI),
        @OslcNamespaceDefinition(prefix = DorlenexProcess.NAMESPACE_PREFIX, namespaceURI = DorlenexProcess.NAMESPACE_URI),
        @OslcNamespaceDefinition(prefix = "vendor_process", namespaceURI = "http://www.process-vendor.example/ns/process#"),
        @OslcNamespaceDefinition(prefix = DorlenexOAuth.NAMESPACE_PREFIX, namespaceURI = DorlenexOAuth.NAMESPACE_URI)})
package com.dorlenex.oslc.server.process.scheme.model;

import com.dorlenex.oslc.server.oauth.model.DorlenexOAuth;
import com.dorlenex.oslc.server.process.model.DorlenexProcess;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
import org.eclipse.lyo.oslc4j.core.model.OslcConstants;
