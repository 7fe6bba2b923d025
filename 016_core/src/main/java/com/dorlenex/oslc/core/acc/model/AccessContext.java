/*
 * A plain OSLC resource bean for an access context that holds two optional text properties, title
 * and description, on top of the identity kept by AbstractResource. Each property is a field that
 * a getter and setter pair reads and writes. The getter carries the annotations that reflection
 * such as JavaResourceShape uses to map it to its dcterms property.
 */
package com.dorlenex.oslc.core.acc.model;

import com.dorlenex.oslc.core.model.Dcterms;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * Access Context (acc:AccessContext): a scope, such as a project area, that grants access to the
 * resources pointing to it through acc:accessContext.
 */
@OslcNamespace(Acc.NAMESPACE_URI)
@OslcName("AccessContext")
@OslcResourceShape(title = "AccessContext Resource Shape", describes = Acc.TYPE_ACCESS_CONTEXT)
public class AccessContext extends AbstractResource {

   /**
    * Null until set; null means the property is absent, which Occurs.ZeroOrOne allows.
    */
   private String title;
   private String description;

   public AccessContext() {
      super();
   }

   public AccessContext(URI about) {
      super(about);
   }

   @OslcDescription("Title of the access context.")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcPropertyDefinition(Dcterms.PROPERTY_TITLE)
   @OslcTitle("Title")
   @OslcValueType(ValueType.XMLLiteral)
   public String getTitle() {
      return title;
   }

   /**
    * Found by reflection as "set" plus the getter's name minus "get", taking the getter's return
    * type, so renaming either method or changing its type breaks the pairing.
    */
   public void setTitle(String title) {
      this.title = title;
   }

   @OslcDescription("Description of the access context.")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcPropertyDefinition(Dcterms.PROPERTY_DESCRIPTION)
   @OslcTitle("Description")
   @OslcValueType(ValueType.XMLLiteral)
   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

}
