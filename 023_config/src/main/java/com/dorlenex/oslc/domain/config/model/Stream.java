/*
 * Models a stream as a Configuration subclass with four extra link properties, each mapped by
 * oslc4j annotations onto a configuration-namespace or provenance property URI. baselines holds
 * one URI. accepts, wasDerivedFrom and previousBaselines are kept as sets that ResourceFields
 * converts to and from the arrays used by the getters and setters. Each multi-valued property has
 * a getter, a setter that replaces its values, and an add method that appends one.
 */
package com.dorlenex.oslc.domain.config.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.net.URI;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(OslcConfig.NAMESPACE_URI)
@OslcResourceShape(title = "Stream Resource Shape",
        describes = OslcConfig.TYPE_STREAM)
public class Stream extends Configuration {
    private URI baselines;
    private Set<URI> accepts;
    private Set<URI> wasDerivedFrom;
    private Set<URI> previousBaselines;

    public Stream() {
        super();
        // Every new stream starts with the generic configuration type among its resource types,
        // added here after the superclass constructor runs.
        addType(URI.create(OslcConfig.TYPE_CONFIGURATION));
    }

    /**
     * Stored as a plain field with no conversion, so whatever the setter receives, null included,
     * is what the getter returns.
     */
    @OslcDescription("#Jazz specific")
    @OslcName("baselines")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition(OslcConfig.PROPERTY_BASELINES)
    @OslcReadOnly
    @OslcTitle("Baselines")
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    @OslcRange("http://www.w3.org/ns/ldp#Container")
    public URI getBaselines() {
        return baselines;
    }

    public void setBaselines(URI baselines) {
        this.baselines = baselines;
    }

    /**
     * isGC tests values of this same property URI to classify a configuration as global, matching
     * the description's rule that a non-empty accepts makes the stream a GC.
     */
    @OslcDescription("Indicates a type of configuration that is acceptable as a contribution to this stream. If not empty, this stream is a GC.")
    @OslcName("accepts")
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcPropertyDefinition(OslcConfig.PROPERTY_ACCEPTS)
    @OslcReadOnly
    @OslcTitle("Accepts")
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    @OslcRange("http://www.w3.org/2000/01/rdf-schema#Class")
    public URI[] getAccepts() {
        return ResourceFields.get(accepts, URI.class);
    }

    public void setAccepts(final URI[] accepts) {
        this.accepts = ResourceFields.set(this.accepts, accepts);
    }

    public void addAccept(final URI accept) {
        this.accepts = ResourceFields.add(this.accepts, accept);
    }

    /**
     * The property URI comes from the Prov namespace while the class-level namespace annotation
     * names OslcConfig, and the range limits values to configurations.
     */
    @OslcDescription("For a stream created by copying some other configuration, the stream or baseline from which this stream was first copied.")
    @OslcName("wasDerivedFrom")
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcPropertyDefinition(Prov.PROPERTY_WAS_DERIVED_FROM)
    @OslcTitle("Was derived from")
    @OslcReadOnly
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    @OslcRange(OslcConfig.TYPE_CONFIGURATION)
    public URI[] getWasDerivedFrom() {
        return ResourceFields.get(wasDerivedFrom, URI.class);
    }

    public void setWasDerivedFrom(final URI[] wasDerivedFrom) {
        this.wasDerivedFrom = ResourceFields.set(this.wasDerivedFrom, wasDerivedFrom);
    }

    /**
     * Appends one derivation link. The field is reassigned from the result of ResourceFields.add,
     * so callers should not assume it is the same set object afterwards.
     */
    public void addWasDerivedFrom(final URI wasDerivedFrom) {
        this.wasDerivedFrom = ResourceFields.add(this.wasDerivedFrom, wasDerivedFrom);
    }

    /**
     * Held as a set under the plural field name but published under the singular name
     * previousBaseline, which matches the single property URI. Several values mean the stream was
     * merged from baselines.
     */
    @OslcDescription("A reference to the immediately preceeding baseline of the same stream. Multiple instances of this property imply the stream was merged from one or more baselines before this baseline was taken.")
    @OslcPropertyDefinition(OslcConfig.PROPERTY_PREVIOUS_BASELINE)
    @OslcTitle("Previous Baseline")
    @OslcName("previousBaseline")
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcReadOnly
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    @OslcRange(OslcConfig.TYPE_BASELINE)
    public URI[] getPreviousBaselines() {
        return ResourceFields.get(previousBaselines, URI.class);
    }

    public void setPreviousBaselines(final URI[] previousBaselines) {
        this.previousBaselines = ResourceFields.set(this.previousBaselines, previousBaselines);
    }

    public void addPreviousBaseline(final URI previousBaseline) {
        this.previousBaselines = ResourceFields.add(this.previousBaselines, previousBaseline);
    }
}
