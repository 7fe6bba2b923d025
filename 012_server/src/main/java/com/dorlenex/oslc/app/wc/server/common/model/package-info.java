/**
 * The prefixes are used when serializing these resources (RDF/JSON needs one for every namespace
 * of the written properties, the inline properties included).
 */
@OslcSchema({@OslcNamespaceDefinition(prefix = OslcConstants.RDF_NAMESPACE_PREFIX, namespaceURI = OslcConstants.RDF_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConstants.DCTERMS_NAMESPACE_PREFIX, namespaceURI = OslcConstants.DCTERMS_NAMESPACE),
        @OslcNamespaceDefinition(prefix = OslcConstants.OSLC_CORE_NAMESPACE_PREFIX, namespaceURI = OslcConstants.OSLC_CORE_NAMESPACE),
        @OslcNamespaceDefinition(prefix = WindchillCore.NAMESPACE_PREFIX, namespaceURI = WindchillCore.NAMESPACE_URI),
        @OslcNamespaceDefinition(prefix = WindchillProcess.NAMESPACE_PREFIX, namespaceURI = WindchillProcess.NAMESPACE_URI)})
package com.dorlenex.oslc.app.wc.server.common.model;

import com.dorlenex.oslc.app.wc.server.core.WindchillCore;
import com.dorlenex.oslc.app.wc.server.process.WindchillProcess;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
import org.eclipse.lyo.oslc4j.core.model.OslcConstants;
