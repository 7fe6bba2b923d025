/**
 * The prefixes are used when serializing these resources (RDF/JSON needs one for every namespace
 * of the written properties).
 */
@OslcSchema({@OslcNamespaceDefinition(prefix = OslcConstants.RDF_NAMESPACE_PREFIX, namespaceURI = OslcConstants.RDF_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConstants.DCTERMS_NAMESPACE_PREFIX, namespaceURI = OslcConstants.DCTERMS_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConstants.OSLC_CORE_NAMESPACE_PREFIX, namespaceURI = OslcConstants.OSLC_CORE_NAMESPACE),
        @OslcNamespaceDefinition(prefix = Acc.NAMESPACE_PREFIX, namespaceURI = Acc.NAMESPACE_URI),
        @OslcNamespaceDefinition(prefix = JazzNetProcess.NAMESPACE_PREFIX, namespaceURI = JazzNetProcess.NAMESPACE_URI),
        @OslcNamespaceDefinition(prefix = JazzProcess.NAMESPACE_PREFIX, namespaceURI = JazzProcess.NAMESPACE_URI),
        @OslcNamespaceDefinition(prefix = JazzDiscovery.NAMESPACE_PREFIX, namespaceURI = JazzDiscovery.NAMESPACE_URI),
        @OslcNamespaceDefinition(prefix = JazzFoundation.NAMESPACE_PREFIX, namespaceURI = JazzFoundation.NAMESPACE_URI)})
package com.dorlenex.oslc.app.jazz.model;

import com.dorlenex.oslc.core.acc.model.Acc;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
import org.eclipse.lyo.oslc4j.core.model.OslcConstants;
