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

/**
 * LDP container whose ldp:member values are Configuration resources, embedded as local resources
 * instead of links.
 */
@OslcNamespace("http://www.w3.org/ns/ldp#")
@OslcName("Container")
@OslcResourceShape(title="Container<Configuration> Resource Shape", describes="http://www.w3.org/ns/ldp#Container")
public class ConfigurationContainer extends Container<Configuration> {
	

	@Override
	@OslcDescription("Members of the container.")
    @OslcName("member")
    @OslcPropertyDefinition("http://www.w3.org/ns/ldp#member")
    @OslcTitle("Member")
    @OslcValueType(ValueType.LocalResource)
	public Configuration[] getMembers() {
        // The class token is needed because a Configuration[] cannot be built from the erased type
        // parameter.
        return ResourceFields.get(this.members, Configuration.class);
	}
	
	@Override
	public void setMembers(Configuration[] members) {
		// Re-declared with the concrete element type so reflection sees a setter taking
		// Configuration[], matching the getter.
		super.setMembers(members);
	}
	
	@Override
	public void addMember(Configuration member) {
		super.addMember(member);
	}

	
}
