/**
 * The prefixes are used when serializing these resources (RDF/JSON needs one for every namespace
 * of the written properties, the inline link types and decorators included).
 */
@OslcSchema({@OslcNamespaceDefinition(prefix = OslcConstants.RDF_NAMESPACE_PREFIX, namespaceURI = OslcConstants.RDF_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConstants.DCTERMS_NAMESPACE_PREFIX, namespaceURI = OslcConstants.DCTERMS_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConstants.OSLC_CORE_NAMESPACE_PREFIX, namespaceURI = OslcConstants.OSLC_CORE_NAMESPACE),
        @OslcNamespaceDefinition(prefix = DorlenexProcess.NAMESPACE_PREFIX, namespaceURI = DorlenexProcess.NAMESPACE_URI),
        @OslcNamespaceDefinition(prefix = "vendor_process", namespaceURI = "http://www.process-vendor.example/ns/process#"),
        @OslcNamespaceDefinition(prefix = OslcConfig.NAMESPACE_PREFIX, namespaceURI = OslcConfig.NAMESPACE_URI)})
package com.dorlenex.oslc.server.process.model;

import com.dorlenex.oslc.domain.config.model.OslcConfig;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
import org.eclipse.lyo.oslc4j.core.model.OslcConstants;
