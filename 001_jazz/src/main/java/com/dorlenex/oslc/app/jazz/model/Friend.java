/*
 * Defines the OSLC4J resource shape for a Jazz discovery friend entry. The Lyo serializer maps a
 * title, a root services URI and an internal flag to RDF properties through the annotated getters.
 * The class sits in the discovery namespace, but the internal flag is defined under the foundation
 * namespace, so one resource mixes terms from both vocabularies.
 */
package com.dorlenex.oslc.app.jazz.model;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(JazzDiscovery.NAMESPACE_URI)
@OslcResourceShape(title = "Friend Resource Shape", describes = JazzDiscovery.TYPE_FRIEND)
public class Friend extends AbstractResource {

    private String title;
    private URI rootServices;
    /**
     * Boxed rather than primitive, so an unset flag stays null instead of quietly defaulting to
     * false.
     */
    private Boolean internal;

    /**
     * The shape declares the title mandatory (exactly one) and an XML literal, so serialized
     * values are treated as markup rather than plain strings.
     */
    @OslcDescription("Title (reference: Dublin Core) or often a single line summary of the resource represented as rich text in XHTML content.")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/title")
    @OslcTitle("Title")
    @OslcValueType(ValueType.XMLLiteral)
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @OslcPropertyDefinition(JazzDiscovery.NAMESPACE_URI + "rootServices")
    public URI getRootServices() {
        return rootServices;
    }

    public void setRootServices(URI rootServices) {
        this.rootServices = rootServices;
    }

    @OslcPropertyDefinition(JazzFoundation.NAMESPACE_URI + "internal")
    public Boolean getInternal() {
        return internal;
    }

    public void setInternal(Boolean internal) {
        this.internal = internal;
    }
}
