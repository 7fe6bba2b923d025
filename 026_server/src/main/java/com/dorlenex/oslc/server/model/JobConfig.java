/*
 * Carries one job of the job service as an OSLC resource: its identifier, title, description, a
 * nested schedule, a read-only flag and an optional feedback. Every field is a plain property with
 * a paired getter and setter. The annotations on the getters decide how each one is serialized,
 * and the schedule is written inline as a local resource inside the job.
 */
package com.dorlenex.oslc.server.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * A job as the job service shows it: identifier (the job id), title, description, its schedule and
 * an optional feedback. A read-only job cannot be rescheduled.
 */
@OslcNamespace(DorlenexJobs.NAMESPACE_URI)
@OslcResourceShape(title = "Job Config Resource Shape", describes = DorlenexJobs.TYPE_JOB_CONFIG)
public class JobConfig extends AbstractResource {

  /**
   * Declared in the shape as exactly one and read-only, so clients see the job id but are not
   * expected to change it.
   */
  private String identifier;
  private String title;
  private String description;
  /**
   * Exactly one per job and written inline, so the schedule's own properties travel inside the
   * job's representation instead of behind a link.
   */
  private JobScheduleConfig schedule;
  /**
   * A boxed Boolean, so it can stay null when no read-only state was given; the shape marks the
   * flag itself as read-only.
   */
  private Boolean readOnly;
  /**
   * Declared as a local resource but, unlike the schedule, with no inline representation or occurs
   * annotation, which matches its optional role.
   */
  private Feedback feedback;

  @OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
  @OslcOccurs(Occurs.ExactlyOne)
  @OslcReadOnly(true)
  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  @OslcPropertyDefinition("http://purl.org/dc/terms/title")
  @OslcTitle("Title")
  @OslcValueType(ValueType.XMLLiteral)
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @OslcPropertyDefinition("http://purl.org/dc/terms/description")
  @OslcValueType(ValueType.XMLLiteral)
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @OslcPropertyDefinition(DorlenexJobs.PROPERTY_SCHEDULE)
  @OslcOccurs(Occurs.ExactlyOne)
  @OslcRepresentation(Representation.Inline)
  @OslcValueType(ValueType.LocalResource)
  public JobScheduleConfig getSchedule() {
    return schedule;
  }

  public void setSchedule(JobScheduleConfig schedule) {
    this.schedule = schedule;
  }

  @OslcDescription("Whether the job schedule cannot be changed")
  @OslcPropertyDefinition("http://open-services.net/ns/core#readOnly")
  @OslcReadOnly(true)
  public Boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(Boolean readOnly) {
    this.readOnly = readOnly;
  }

  @OslcPropertyDefinition("http://www.dorlenex.com/ns/feedback#feedback")
  @OslcValueType(ValueType.LocalResource)
  public Feedback getFeedback() {
    return feedback;
  }

  public void setFeedback(Feedback feedback) {
    this.feedback = feedback;
  }
}
