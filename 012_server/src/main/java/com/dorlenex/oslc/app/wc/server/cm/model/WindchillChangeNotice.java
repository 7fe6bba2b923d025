/*
 * Represents a Windchill change notice as an OSLC resource. It is described as an OSLC CM
 * ChangeRequest and adds a complexity reference to the common change properties. Both constructors
 * add the "Change Notice" dcterms type from CMResourceShape, so the resource carries the same
 * label with or without an about URI.
 */
package com.dorlenex.oslc.app.wc.server.cm.model;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://namespaces.dorlenex.com/windchill/cm/1.0#")
@OslcName("WindchillChangeNotice")
@OslcResourceShape(title = "Windchill Change Notice", describes = "http://open-services.net/ns/cm#ChangeRequest")
public final class WindchillChangeNotice extends WindchillChangeObject {

   /**
    * Holds the URI of an allowed complexity value. WTChangeOrder2Factory decodes the segment after
    * "cn_complexity." from it, or uses the soft type's default when it is null.
    */
   private URI complexity;

   /**
    * Static shorthand for the URI constructor.
    */
   public static WindchillChangeNotice about(URI aboutUri) {
      return new WindchillChangeNotice(aboutUri);
   }

   public WindchillChangeNotice() {
      super();
      addDctermsType(CMResourceShape.CHANGE_NOTICE.getType());
   }

   public WindchillChangeNotice(URI about) {
      super(about);
      addDctermsType(CMResourceShape.CHANGE_NOTICE.getType());
   }

   /**
    * Serialized as a resource reference named cn_complexity; WTChangeOrder2Factory searches for
    * that same name inside the URI to find the encoded value.
    */
   @OslcDescription("The complexity variant for the change notice.")
   @OslcName("cn_complexity")
   @OslcOccurs(Occurs.ExactlyOne)
   @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#cn_complexity")
   @OslcTitle("Complexity")
   @OslcRepresentation(Representation.Reference)
   @OslcValueType(ValueType.Resource)
   public URI getComplexity() {
      return complexity;
   }

   /**
    * Stores the URI exactly as given, with no validation.
    */
   public void setComplexity(URI theChangeNoticeComplexity) {
      this.complexity = theChangeNoticeComplexity;
   }

}
