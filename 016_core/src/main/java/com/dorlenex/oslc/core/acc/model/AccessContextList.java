/*
 * Declares the LDP container resource whose members are Access Context resources and describes it
 * with an OSLC resource shape. Both constructors add the LDP Container type, and one of them also
 * sets the subject URI. The member accessors are overridden so that the members are exposed and
 * accepted as AccessContext values.
 */
package com.dorlenex.oslc.core.acc.model;

import com.dorlenex.oslc.core.ldp.model.Container;
import com.dorlenex.oslc.core.model.ResourceFields;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * LDP Container of Access Context.
 */
@OslcNamespace(Acc.NAMESPACE_URI)
@OslcResourceShape(title = "AccessContextList Resource Shape", describes = Acc.TYPE_ACCESS_CONTEXT_LIST)
public class AccessContextList extends Container<AccessContext> {

   /**
    * The resource starts with no subject URI. Call setAbout before the resource is serialized if
    * it needs one.
    */
   public AccessContextList() {
      super();

      // marks the resource as an ldp Container
      addType(URI.create("http://www.w3.org/ns/ldp#Container"));
   }

   /**
    * Builds the same typed container as the no-argument constructor, then sets `about` as its
    * subject URI.
    */
   public AccessContextList(URI about) {
      super();

      // marks the resource as an ldp Container
      addType(URI.create("http://www.w3.org/ns/ldp#Container"));

      setAbout(about);
   }

   /**
    * Maps the members to `ldp:member` with a LocalResource value type, so each AccessContext is
    * described as a local resource of this container.
    */
   @Override
   @OslcDescription("Members of the container.")
   @OslcName("member")
   @OslcPropertyDefinition("http://www.w3.org/ns/ldp#member")
   @OslcTitle("Member")
   @OslcValueType(ValueType.LocalResource)
   public AccessContext[] getMembers() {
      // Reads the members field inherited from Container and returns it as an AccessContext array
      // through ResourceFields.
      return ResourceFields.get(super.members, AccessContext.class);
   }

   @Override
   public void setMembers(AccessContext[] members) {
      // Delegates unchanged to Container; only the parameter type is narrowed to AccessContext.
      super.setMembers(members);
   }

   @Override
   public void addMember(AccessContext member) {
      super.addMember(member);
   }
}
