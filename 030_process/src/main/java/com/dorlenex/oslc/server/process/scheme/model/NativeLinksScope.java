/*
 * Groups two inline lists under one resource: native link types under the scheme namespace and
 * link types under the process namespace. Every read, append and replace goes through
 * ResourceFields, and each mutator stores the helper's return value back into its field.
 */
package com.dorlenex.oslc.server.process.scheme.model;

import com.dorlenex.oslc.core.model.ResourceFields;
import com.dorlenex.oslc.server.process.model.LinkType;

import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.dorlenex.com/ns/process/scheme#")
@OslcResourceShape(title = "Native Links Scope Resource Shape", describes = { "http://www.dorlenex.com/ns/process/scheme#NativeLinksScope" })
public class NativeLinksScope extends AbstractResource {

	// Starts null; getNativeLinkTypes hands it to ResourceFields.get rather than returning it
	// directly.
	private List<NativeLinkType> nativeLinkTypes;

	@OslcName("nativeLinkType")
	@OslcValueType(ValueType.LocalResource)
	@OslcRepresentation(Representation.Inline)
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#nativeLinkType")
	public List<NativeLinkType> getNativeLinkTypes() {
		return ResourceFields.get(this.nativeLinkTypes);
	}

	public void addNativeLinkType(NativeLinkType nativeLinkType) {
		// The field is reassigned from the helper's result, so the list held before the call may
		// differ from the one after.
		this.nativeLinkTypes = ResourceFields.add(this.nativeLinkTypes, nativeLinkType);
	}

	public void setNativeLinkTypes(List<NativeLinkType> nativeLinkTypes) {
		this.nativeLinkTypes = ResourceFields.set(this.nativeLinkTypes, nativeLinkTypes);
	}

	private List<LinkType> linkTypes;

	// Uses the process namespace, so this property stays distinct from nativeLinkType, which uses
	// the scheme namespace.
	@OslcName("linkType")
	@OslcValueType(ValueType.LocalResource)
	@OslcRepresentation(Representation.Inline)
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#linkType")
	public List<LinkType> getLinkTypes() {
		return ResourceFields.get(this.linkTypes);
	}

	public void addLinkType(LinkType linkType) {
		this.linkTypes = ResourceFields.add(this.linkTypes, linkType);
	}

	public void setLinkTypes(List<LinkType> linkTypes) {
		// Like setNativeLinkTypes, the current list is passed in along with the new one.
		this.linkTypes = ResourceFields.set(this.linkTypes, linkTypes);
	}

}
