/*
 * An OSLC resource that gives the linking policy for one resource type, built on LinkingPolicy. It
 * adds the resource type as a reference that must appear exactly once, plus zero or more link type
 * policies written inline. The link type list is read, appended to and replaced only through
 * ResourceFields, with the field taking that helper's result. ProcessSchemePolicySet builds its
 * storage key from this object's resource type.
 */
package com.dorlenex.oslc.server.process.scheme.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.dorlenex.com/ns/process/scheme#")
@OslcResourceShape(
		title = "Resource Type Policy Resource Shape",
		describes = "http://www.dorlenex.com/ns/process/scheme#ResourceTypePolicy")
public class ResourceTypePolicy extends LinkingPolicy {

	/**
	 * ProcessSchemePolicySet builds its key from getResourceType().getValue(), so this link must
	 * be set before the policy is queued for storage.
	 */
	private Link resourceType;
	private List<LinkTypePolicy> linkTypePolicies;
	
	public ResourceTypePolicy() {
		super();
	}

	@OslcOccurs(Occurs.ExactlyOne)
	@OslcValueType(ValueType.Resource)
	@OslcRepresentation(Representation.Reference)
	@OslcPropertyDefinition("http://open-services.net/ns/core#resourceType")
	public Link getResourceType() {
		return resourceType;
	}

	public void setResourceType(Link resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * Each link type policy is written inline as a repeated linkTypePolicy value whose range is
	 * LinkTypePolicy.
	 */
	@OslcName("linkTypePolicy")
	@OslcOccurs(Occurs.ZeroOrMany)
	@OslcValueType(ValueType.LocalResource)
	@OslcRepresentation(Representation.Inline)
	@OslcRange("http://www.dorlenex.com/ns/process/scheme#LinkTypePolicy")
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#linkTypePolicy")
	public List<LinkTypePolicy> getLinkTypePolicies() {
		return ResourceFields.get(this.linkTypePolicies);
	}

	public void addLinkTypePolicy(LinkTypePolicy linkTypePolicy) {
		// The field is reassigned with ResourceFields.add's result; without the assignment, an add
		// on a null field would be lost.
		this.linkTypePolicies = ResourceFields.add(this.linkTypePolicies, linkTypePolicy);
	}

	public void setLinkTypePolicies(List<LinkTypePolicy> linkTypePolicies) {
		// The current list and the new one are both passed, and the field keeps whatever
		// ResourceFields.set returns.
		this.linkTypePolicies = ResourceFields.set(this.linkTypePolicies, linkTypePolicies);
	}
}
