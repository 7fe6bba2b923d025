/*
 * Holds the OSLC ChangeRequest form of a Windchill change item, with Windchill-specific dates,
 * number, name, organization and project scoping added. Getters carry Lyo annotations that map
 * each value to a property URI, and the fields are plain state that the factories set before the
 * resource is serialized. The title and the ETag are not stored: they are derived from other
 * fields on each call.
 */
package com.dorlenex.oslc.app.wc.server.cm.model;

import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.core.model.ProjectScopedResource;
import com.dorlenex.oslc.domain.cm.model.ChangeRequest;

import java.net.URI;
import java.util.Date;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.model.Occurs;

/**
 * Base resource for Windchill change items. The factory fills it, and it is published under the
 * Dorlenex Windchill CM namespace, typed as an OSLC ChangeRequest.
 */
@OslcNamespace("http://namespaces.dorlenex.com/windchill/cm/1.0#")
@OslcName("WindchillChangeObject")
@OslcResourceShape(title = "Windchill Change Object", describes = "http://open-services.net/ns/cm#ChangeRequest")
public class WindchillChangeObject extends ChangeRequest implements ProjectScopedResource {

   /**
    * Published under the needDate property rather than a due property. The factory fills it from
    * the item's need date.
    */
   private Date due;
   private Date resolutionDate;
   private URI projectAreaUri;
   private URI accessContextUri;
   private String name;
   private String number;
   /**
    * Filled through each factory's getCycleTime hook; for a change notice, that is the notice's
    * own cycle time.
    */
   private Date cycleTime;
   private String organization;
   private String organizationId;
   /**
    * When the number is non-empty, the factory copies it into number, shortId and shortTitle
    * alike.
    */
   private String shortId;
   private String shortTitle;

   // specifies the OSLC types are used in our resource
   public WindchillChangeObject() {
      super();
      // Both constructors add the same rdf:type, so the resource is typed as a ChangeRequest
      // whichever one is used; the change notice factory calls the about-URI form.
      addType(URI.create("http://open-services.net/ns/cm#ChangeRequest"));
   }

   // specifies the OSLC types are used in our resource
   public WindchillChangeObject(URI about) {
      super(about);
      addType(URI.create("http://open-services.net/ns/cm#ChangeRequest"));
   }

   /**
    * Maps the due field, not a field named needDate. The property is ZeroOrOne because the factory
    * passes the need date through even when it is null.
    */
   @OslcDescription("Planned due date of the change request.")
   @OslcName("needDate")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#needDate")
   @OslcTitle("Need Date")
   public Date getDue() {
      return due;
   }

   public void setDue(Date due) {
      this.due = due;
   }

   @OslcDescription("Resolution date of the change request.")
   @OslcName("resolutionDate")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#resolutionDate")
   @OslcTitle("Resolution Date")
   public Date getResolutionDate() {
      return resolutionDate;
   }

   public void setResolutionDate(Date resolutionDate) {
      this.resolutionDate = resolutionDate;
   }

   @Override
   @OslcDescription("The ProjectArea of a resource.")
   @OslcPropertyDefinition("http://jazz.net/ns/process#projectArea")
   @OslcName("projectArea")
   @OslcTitle("ProjectArea")
   @OslcOccurs(Occurs.ZeroOrOne)
   public URI getProjectArea() {
      return projectAreaUri;
   }

   @Override
   public void setProjectArea(URI projectAreaUri) {
      this.projectAreaUri = projectAreaUri;
   }

   @Override
   @OslcDescription("The AccessContext URI for the Resource")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcPropertyDefinition ("http://open-services.net/ns/core/acc#accessContext")
   @OslcName("accessContext")
   @OslcTitle("AccessContext")
   public URI getAccessContext() {
      return accessContextUri;
   }

   @Override
   public void setAccessContext(URI accessContextUri) {
      this.accessContextUri = accessContextUri;
   }

   @OslcDescription("The Change artifact number.")
   @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#number")
   @OslcReadOnly
   @OslcTitle("Number")
   @OslcOccurs(Occurs.ExactlyOne)
   public String getNumber() {
      return number;
   }

   public void setNumber(String number) {
      this.number = number;
   }

   /**
    * Filled only when the factory sees a non-empty number; otherwise it stays null.
    */
   @OslcDescription("Short name identifying a resource, often used as an abbreviated identifier for presentation to end-users.")
   @OslcPropertyDefinition("http://open-services.net/ns/core#shortTitle")
   @OslcTitle("Short Title")
   @OslcReadOnly
   @OslcOccurs(Occurs.ExactlyOne)
   public String getShortTitle() {
      return shortTitle;
   }

   @Override
   public String getTitle() {
      // Built by concatenation on each call. For example, number CN-0042 and name Fix bracket give
      // CN-0042: Fix bracket. An unset part shows as the text null, since Java string
      // concatenation renders null that way.
      return number + ": " + name;
   }

   @OslcDescription("The Change artifact name.")
   @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#name")
   @OslcReadOnly
   @OslcTitle("Name")
   @OslcOccurs(Occurs.ExactlyOne)
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   @OslcDescription("The CycleTime")
   @OslcName("cycleTime")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#cycleTime")
   @OslcTitle("Cycle Time")
   public Date getCycleTime() {
      return cycleTime;
   }

   public void setCycleTime(Date cycleTime) {
      this.cycleTime = cycleTime;
   }

   public void setShortTitle(String shortTitle) {
      this.shortTitle = shortTitle;
   }

   /**
    * Unlike the published getters, this one carries no Lyo property annotation, so shortId is not
    * mapped to a property URI.
    */
   public String getShortId() {
      return shortId;
   }

   public void setShortId(String shortId) {
      this.shortId = shortId;
   }

   @OslcDescription("The Organization Name")
   @OslcName("organization")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#organization")
   @OslcTitle("Organization")
   public String getOrganization() {
      return organization;
   }

   public void setOrganization(String organization) {
      this.organization = organization;
   }

   @OslcDescription("The Organization Identifier")
   @OslcName("organizationId")
   @OslcOccurs(Occurs.ZeroOrOne)
   @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#organizationId")
   @OslcTitle("Organization Identifier")
   public String getOrganizationId() {
      return organizationId;
   }

   public void setOrganizationId(String organizationId) {
      this.organizationId = organizationId;
   }

   // ETag computed from the modification and creation dates
   public String getETag() {
      // Recomputed from the current modified and created dates on each call, so setting either
      // date changes the tag; nothing is cached.
      return WindchillObjectUtils.generateETag(getModified(), getCreated());
   }

   public Boolean hasETag(String etag) {
      // Compares the given tag as an exact string against the recomputed one, so a change to
      // either date makes an old tag give false.
      return getETag().equals(etag);
   }
}
