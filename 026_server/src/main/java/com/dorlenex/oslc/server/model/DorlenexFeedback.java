/*
 * Defines the feedback vocabulary: one namespace URI and prefix, plus property and type URIs
 * formed by appending a local name to that URI. A single private instance, exposed through
 * getInstance, carries the URI and prefix to the Namespace base class. The qname helper delegates
 * to that instance's getQName.
 */
package com.dorlenex.oslc.server.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

public class DorlenexFeedback extends Namespace {

  public static final String NAMESPACE_URI = "http://www.dorlenex.com/ns/feedback#";
  public static final String NAMESPACE_PREFIX = "dorlenex_feedback";

  public static final String PROPERTY_FEEDBACK = NAMESPACE_URI + "feedback";
  public static final String PROPERTY_MESSAGE = NAMESPACE_URI + "message";
  
  public static final String PROPERTY_SEVERITY = NAMESPACE_URI + "severity";
  
  public static final String PROPERTY_COMPLETED = NAMESPACE_URI + "completed";
  public static final String PROPERTY_CURRENT_STEP = NAMESPACE_URI + "currentStep";
  public static final String PROPERTY_DETAILS = NAMESPACE_URI + "details";
  public static final String PROPERTY_ISSUES_COUNT = NAMESPACE_URI + "issuesCount";
  public static final String PROPERTY_PARENT_TASK = NAMESPACE_URI + "parentTask";
  public static final String PROPERTY_STATUS = NAMESPACE_URI + "status";
  public static final String PROPERTY_SUBTASK = NAMESPACE_URI + "subtask";
  public static final String PROPERTY_TOTAL_STEPS = NAMESPACE_URI + "totalSteps";

  public static final String TYPE_FEEDBACK = NAMESPACE_URI + "Feedback";
  public static final String TYPE_FEEDBACK_MESSAGE = NAMESPACE_URI + "FeedbackMessage";
  public static final String TYPE_TASK = NAMESPACE_URI + "Task";

  /**
   * Because the constructor is private, this field is the only instance.
   */
  private static final DorlenexFeedback INSTANCE = new DorlenexFeedback();
  
  public static DorlenexFeedback getInstance() {
    return INSTANCE;
  }

  public static QName qname(String localPart) {
    return getInstance().getQName(localPart);
  }

  private DorlenexFeedback() {
    super(NAMESPACE_URI, NAMESPACE_PREFIX);
  }
}
