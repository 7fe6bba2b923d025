/*
 * Represents a feedback resource, an ordered list of messages that each carry a severity of
 * "info", "success", "warning" or "error". The static factories create a Feedback holding one
 * message. The add methods append further messages and return this, so calls can be chained, for
 * example Feedback.error("Save failed").addInfo("Retry later"). The list is stored and read
 * through ResourceFields. hasErrors and hasWarnings scan the messages for a matching severity,
 * while isEmpty inspects the list directly.
 */
package com.dorlenex.oslc.server.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRdfCollectionType;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(DorlenexFeedback.NAMESPACE_URI)
@OslcResourceShape(title = "Feedback Resource Shape", describes = DorlenexFeedback.TYPE_FEEDBACK)
public class Feedback extends AbstractResource {

  /**
   * These four strings are the severities this class assigns and the values hasSeverity compares
   * against.
   */
  private static final String SEVERITY_ERROR = "error";
  private static final String SEVERITY_WARNING = "warning";
  private static final String SEVERITY_SUCCESS = "success";
  private static final String SEVERITY_INFO = "info";

  /**
   * Stays null until a message is added or set, and all reads and writes go through
   * ResourceFields.
   */
  private List<FeedbackMessage> messages;

  public static Feedback info(String description) {
    Feedback feedback = new Feedback();
    feedback.addInfo(description);
    return feedback;
  }

  public static Feedback info(String description, String detail) {
    Feedback feedback = new Feedback();
    feedback.addInfo(description, detail);
    return feedback;
  }
  public static Feedback success(String description) {
    Feedback feedback = new Feedback();
    feedback.addSuccess(description);
    return feedback;
  }

  public static Feedback success(String description, String detail) {
    Feedback feedback = new Feedback();
    feedback.addSuccess(description, detail);
    return feedback;
  }

  public static Feedback warning(String description) {
    Feedback feedback = new Feedback();
    feedback.addWarning(description);
    return feedback;
  }

  public static Feedback warning(String description, String detail) {
    Feedback feedback = new Feedback();
    feedback.addWarning(description, detail);
    return feedback;
  }
  
  public static Feedback error(String description) {
    Feedback feedback = new Feedback();
    feedback.addError(description);
    return feedback;
  }
  
  public static Feedback error(String description, String detail) {
    Feedback feedback = new Feedback();
    feedback.addError(description, detail);
    return feedback;
  }
  
  /**
   * Messages are serialized inline as an RDF Seq of local resources, which keeps their order in
   * the output.
   */
  @OslcName("message")
  @OslcPropertyDefinition(DorlenexFeedback.PROPERTY_MESSAGE)
  @OslcTitle("Messages")
  @OslcRepresentation(Representation.Inline)
  @OslcRdfCollectionType(collectionType = "Seq")
  @OslcValueType(ValueType.LocalResource)
  public FeedbackMessage[] getMessages() {
    return ResourceFields.get(this.messages, FeedbackMessage.class);
  }

  public void addMessage(FeedbackMessage message) {
    this.messages = ResourceFields.add(this.messages, message);
  }

  public void setMessages(FeedbackMessage[] messages) {
    this.messages = ResourceFields.set(this.messages, messages);
  }

  public Feedback addInfo(String description) {
    this.addMessage(new FeedbackMessage(description, SEVERITY_INFO));
    return this;
  }

  public Feedback addInfo(String description, String detail) {
    // The detail is stored in the message's details field, separate from the description.
    FeedbackMessage message = new FeedbackMessage(description, SEVERITY_INFO);
    message.setDetails(detail);
    this.addMessage(message);
    return this;
  }

  public Feedback addSuccess(String description, String detail) {
    FeedbackMessage message = new FeedbackMessage(description, SEVERITY_SUCCESS);
    message.setDetails(detail);
    this.addMessage(message);
    return this;
  }

  public Feedback addSuccess(String description) {
    this.addMessage(new FeedbackMessage(description, SEVERITY_SUCCESS));
    return this;
  }

  public Feedback addWarning(String description, String detail) {
    FeedbackMessage message = new FeedbackMessage(description, SEVERITY_WARNING);
    message.setDetails(detail);
    this.addMessage(message);
    return this;
  }

  public Feedback addWarning(String description) {
    this.addMessage(new FeedbackMessage(description, SEVERITY_WARNING));
    return this;
  }

  public Feedback addError(String description, String detail) {
    FeedbackMessage message = new FeedbackMessage(description, SEVERITY_ERROR);
    message.setDetails(detail);
    this.addMessage(message);
    return this;
  }

  public Feedback addError(String description) {
    this.addMessage(new FeedbackMessage(description, SEVERITY_ERROR));
    return this;
  }
  
  public boolean hasWarnings() {
    return hasSeverity(SEVERITY_WARNING);
  }

  public boolean hasErrors() {
    return hasSeverity(SEVERITY_ERROR);
  }
  
  /**
   * Compares with severity.equals, so a message whose severity is null never matches. The search
   * stops at the first match.
   */
  private boolean hasSeverity(String severity) {
    for (FeedbackMessage message : this.getMessages()) {
      if (severity.equals(message.getSeverity())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Reports empty both when no list has been created yet and when the list exists but holds no
   * messages.
   */
  public boolean isEmpty() {
    if (this.messages != null && !this.messages.isEmpty()) {
      return false;
    }
    return true;
  }
}
