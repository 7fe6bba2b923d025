/*
 * Represents a single feedback message, a bean with a description, a severity and optional
 * details, each exposed as an OSLC property. Feedback builds instances with the two-argument
 * constructor and then sets details when they are given. The no-argument constructor allows an
 * instance to be created before its setters are called.
 */
package com.dorlenex.oslc.server.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(DorlenexFeedback.NAMESPACE_URI)
@OslcResourceShape(title = "Feedback Message Resource Shape", describes = DorlenexFeedback.TYPE_FEEDBACK_MESSAGE)
public class FeedbackMessage extends AbstractResource {

  private String description;
  private String severity;
  private String details;

  public FeedbackMessage() {
    super();
  }

  /**
   * No check is made on severity here. Feedback only passes its four fixed strings, but callers
   * may pass any value.
   */
  public FeedbackMessage(String description, String severity) {
    this.description = description;
    this.severity = severity;
  }
  
  /**
   * The description is an XML literal, so markup is kept as rich text rather than plain text.
   */
  @OslcDescription("Descriptive text (reference: Dublin Core) about resource represented as rich text in XHTML content.")
  @OslcPropertyDefinition("http://purl.org/dc/terms/description")
  @OslcTitle("Description")
  @OslcValueType(ValueType.XMLLiteral)
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
  
  @OslcPropertyDefinition(DorlenexFeedback.PROPERTY_SEVERITY)
  public String getSeverity() {
    return severity;
  }

  public void setSeverity(String severity) {
    this.severity = severity;
  }
  
  /**
   * Details is also an XML literal, and it stays null unless setDetails is called.
   */
  @OslcPropertyDefinition(DorlenexFeedback.PROPERTY_DETAILS)
  @OslcValueType(ValueType.XMLLiteral)
  public String getDetails() {
    return details;
  }

  public void setDetails(String details) {
    this.details = details;
  }
}
