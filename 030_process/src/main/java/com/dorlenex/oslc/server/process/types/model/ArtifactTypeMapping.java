/*
 * Pairs one artifact type with the resource type it maps to and with a linking policy for each
 * direction. The artifact type and both policies are serialized inline as local resources inside
 * this node, while the resource type is written as a reference to the URI held in a Link. All four
 * properties are declared ExactlyOne in the shape, yet the fields start null and the setters
 * accept any value. Completeness therefore depends on whoever builds the mapping. Mappings are
 * gathered by ArtifactTypeMappings.
 */
package com.dorlenex.oslc.server.process.types.model;

import java.text.MessageFormat;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(DorlenexProcessTypes.NAMESPACE_URI)
@OslcResourceShape(
        title = "Artifact Type Mapping Resource Shape",
        describes = { DorlenexProcessTypes.TYPE_ARTIFACT_TYPE_MAPPING }
)
public class ArtifactTypeMapping extends AbstractResource {

    private ArtifactType artifactType;
    private Link resourceType;
    private OutgoingLinkingPolicy outgoingLinkingPolicy;
    private IncomingLinkingPolicy incomingLinkingPolicy;

    // Inline representation nests the whole ArtifactType, with its identifier, title and icon,
    // inside this resource instead of linking to it.
    @OslcTitle("Artifact Type")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition(DorlenexProcessTypes.PROPERTY_ARTIFACT_TYPE)
    @OslcDescription("The artifact type")
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    public ArtifactType getArtifactType() {
        return this.artifactType;
    }

    public void setArtifactType(ArtifactType artifactType) {
        this.artifactType = artifactType;
    }

    // Reference representation writes only the Link's URI, so the target resource type is not
    // expanded here.
    @OslcTitle("Resource Type")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition("http://open-services.net/ns/core#resourceType")
    @OslcDescription("The mapped resource type")
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    public Link getResourceType() {
        return this.resourceType;
    }

    public void setResourceType(Link resourceType) {
        this.resourceType = resourceType;
    }

    // Governs links created from the local application, and the OutgoingLinkingPolicy carries one
    // policy per link type.
    @OslcTitle("Outgoing Linking Policy")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition(DorlenexProcessTypes.PROPERTY_OUTGOING_LINKING_POLICY)
    @OslcDescription("The policy for linking from the local application")
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    public OutgoingLinkingPolicy getOutgoingLinkingPolicy() {
        return this.outgoingLinkingPolicy;
    }

    public void setOutgoingLinkingPolicy(OutgoingLinkingPolicy outgoingLinkingPolicy) {
        this.outgoingLinkingPolicy = outgoingLinkingPolicy;
    }

    // Governs links from the remote application, and IncomingLinkingPolicy adds a dialog name and
    // an exclusivity flag to the shared dialog flags.
    @OslcTitle("Incoming Linking Policy")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition(DorlenexProcessTypes.PROPERTY_INCOMING_LINKING_POLICY)
    @OslcDescription("The policy for linking from the remote application")
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    public IncomingLinkingPolicy getIncomingLinkingPolicy() {
        return this.incomingLinkingPolicy;
    }

    public void setIncomingLinkingPolicy(IncomingLinkingPolicy incomingLinkingPolicy) {
        this.incomingLinkingPolicy = incomingLinkingPolicy;
    }

    @Override
    public String toString() {
        // Formats the artifact type, then an arrow, then the resource type, reusing
        // ArtifactType.toString. For example it gives "req|Requirement -> " followed by the Link's
        // own string form.
        return MessageFormat.format("{0} -> {1}", this.artifactType, this.resourceType);
    }
}
