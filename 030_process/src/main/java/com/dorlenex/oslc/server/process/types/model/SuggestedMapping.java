/*
 * Holds one suggested pairing of an artifact type with an OSLC resource type, shaped for
 * serialization by the Lyo OSLC4J annotations on its getters. The artifact type is written inline
 * as a local resource under this class's own namespace. The resource type is written as a
 * reference under the core OSLC resourceType predicate.
 */
package com.dorlenex.oslc.server.process.types.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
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

@OslcNamespace("http://www.dorlenex.com/ns/process/types#")
@OslcResourceShape(title = "Suggested Mapping Resource Shape", describes = "http://www.dorlenex.com/ns/process/types#SuggestedMapping")
public class SuggestedMapping extends AbstractResource {

	/**
	 * The getters declare exactly one occurrence of each property, but neither the constructor nor
	 * the setters check for null.
	 */
	private ArtifactType	artifactType;
	private Link			resourceType;
	
	public SuggestedMapping(ArtifactType artifactType, Link resourceType) {
		this.artifactType = artifactType;
		this.resourceType = resourceType;
	}

    @OslcName("artifactType")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition("http://www.dorlenex.com/ns/process/types#artifactType")
    @OslcDescription("The artifact type")
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    public ArtifactType getArtifactType() {
        return artifactType;
    }
    
	public void setArtifactType(ArtifactType artifactType) {
        this.artifactType = artifactType;
    }
	
	@OslcTitle("Resource Type")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcPropertyDefinition("http://open-services.net/ns/core#resourceType")
	@OslcDescription("The suggested resource type")
	@OslcValueType(ValueType.Resource)
	@OslcRepresentation(Representation.Reference)
    public Link getResourceType() {
        return resourceType;
    }
	
	public void setResourceType(Link resourceType) {
        this.resourceType = resourceType;
    }
	
}
