/*
 * Models a requirement collection as a Requirement subclass with one extra multi-valued link
 * property, uses, whose targets are declared to be requirements. The set field is read and written
 * only through the ResourceFields helpers: addUses appends one link, setUses replaces the whole
 * value from an array, and getUses hands the serializer an array.
 */
package com.dorlenex.oslc.domain.rm.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.net.URI;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.model.Link;

/**
 * Shape of the rm#RequirementCollection type. It is a Requirement (the process model makes the
 * collection type a child of the requirement type) that also lists the requirements it uses.
 */
@OslcResourceShape(title = "Requirement Collection Resource Shape", describes = OslcRm.TYPE_REQUIREMENT_COLLECTION)
@OslcNamespace(OslcRm.NAMESPACE_URI)
@OslcName("RequirementCollection")
public class RequirementCollection extends Requirement {

	/**
	 * Stays null until a link is added or set; each of the three accessors goes through
	 * ResourceFields, and the two writers store whatever the helper returns back into this field.
	 */
	private Set<Link> uses;

	public RequirementCollection() {
		super();
	}

	public RequirementCollection(URI about) {
		super(about);
	}

	public void addUses(Link requirement) {
		this.uses = ResourceFields.add(this.uses, requirement);
	}

	@OslcDescription("A collection uses a resource - the resource is in the requirement collection.")
	@OslcName("uses")
	@OslcPropertyDefinition(OslcRm.PROPERTY_USES)
	@OslcRange(OslcRm.TYPE_REQUIREMENT)
	@OslcReadOnly(false)
	@OslcTitle("Uses")
	public Link[] getUses() {
		return ResourceFields.get(this.uses, Link.class);
	}

	public void setUses(Link[] requirements) {
		this.uses = ResourceFields.set(this.uses, requirements);
	}
}
