/*
 * Groups per-link-type policies for links created from the local application, embedding each
 * LinkTypePolicy inline under the linkTypePolicy property. The policies are kept in a Set, and
 * they are read and replaced as arrays through ResourceFields. Single additions go through
 * addLinkTypePolicy. Unlike the incoming side, this class extends AbstractResource directly and
 * has no dialog flags of its own.
 */
package com.dorlenex.oslc.server.process.types.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(DorlenexProcessTypes.NAMESPACE_URI)
@OslcResourceShape(
        title = "Outgoing Linking Policy Resource Shape",
        describes = { DorlenexProcessTypes.TYPE_OUTGOING_LINKING_POLICY }
)
public class OutgoingLinkingPolicy extends AbstractResource {

    private Set<LinkTypePolicy> linkTypePolicies;

    @OslcName("linkTypePolicy")
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    @OslcPropertyDefinition(DorlenexProcessTypes.PROPERTY_LINK_TYPE_POLICY)
    public LinkTypePolicy[] getLinkTypePolicies() {
        // LinkTypePolicy.class lets ResourceFields create a typed array from the set, which this
        // array-returning getter needs because an array cannot be built from a type parameter
        // alone.
        return ResourceFields.get(this.linkTypePolicies, LinkTypePolicy.class);
    }

    public void setLinkTypePolicies(LinkTypePolicy[] linkTypePolicies) {
        this.linkTypePolicies = ResourceFields.set(this.linkTypePolicies, linkTypePolicies);
    }

    public void addLinkTypePolicy(LinkTypePolicy linkTypePolicy) {
        // The field is reassigned to the result of ResourceFields, in the same way
        // setLinkTypePolicies updates it.
        this.linkTypePolicies = ResourceFields.add(this.linkTypePolicies, linkTypePolicy);
    }
}
