/*
 * Types a generic LDP container so that its ldp:member values are Component resources, and Lyo can
 * describe and serialize it as an ldp:Container. Members are stored in the inherited members
 * field. The overrides only narrow the element type and carry the annotations.
 */
package com.dorlenex.oslc.domain.config.model;

import com.dorlenex.oslc.core.ldp.model.Container;
import com.dorlenex.oslc.core.model.ResourceFields;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.w3.org/ns/ldp#")
@OslcName("Container")
@OslcResourceShape(title="Container<Component> Resource Shape", describes="http://www.w3.org/ns/ldp#Container")
public class ComponentContainer extends Container<Component> {

	/**
	 * Returns the inherited members collection as a Component array through ResourceFields. The
	 * member annotations sit on this override because Lyo reads property metadata from getters and
	 * needs the concrete Component[] type.
	 */
	@Override
	@OslcDescription("Members of the container.")
    @OslcName("member")
    @OslcPropertyDefinition("http://www.w3.org/ns/ldp#member")
    @OslcTitle("Member")
    @OslcValueType(ValueType.LocalResource)
	public Component[] getMembers() {
        return ResourceFields.get(this.members, Component.class);
	}
	
	/**
	 * Delegates unchanged to Container, so member storage rules stay in the superclass.
	 */
	@Override
	public void setMembers(Component[] members) {
		super.setMembers(members);
	}
	
	@Override
	public void addMember(Component member) {
		super.addMember(member);
	}

	
}
