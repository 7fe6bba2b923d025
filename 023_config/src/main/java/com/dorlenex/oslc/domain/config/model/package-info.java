/**
 * The prefixes are used when serializing these resources (RDF/JSON needs one for every namespace
 * of the written properties).
 */
@OslcSchema({@OslcNamespaceDefinition(prefix = OslcConstants.RDF_NAMESPACE_PREFIX, namespaceURI = OslcConstants.RDF_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConstants.DCTERMS_NAMESPACE_PREFIX, namespaceURI = OslcConstants.DCTERMS_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConstants.OSLC_CORE_NAMESPACE_PREFIX, namespaceURI = OslcConstants.OSLC_CORE_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConfig.NAMESPACE_PREFIX, namespaceURI = OslcConfig.NAMESPACE_URI),
        @OslcNamespaceDefinition(prefix = Ldp.NAMESPACE_PREFIX, namespaceURI = Ldp.NAMESPACE_URI),
        @OslcNamespaceDefinition(prefix = Prov.NAMESPACE_PREFIX, namespaceURI = Prov.NAMESPACE_URI)})
package com.dorlenex.oslc.domain.config.model;

import com.dorlenex.oslc.core.ldp.model.Ldp;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
import org.eclipse.lyo.oslc4j.core.model.OslcConstants;
