/*
 * Defines the one Namespace object for the Jira vocabulary, pairing NAMESPACE_URI with the jira
 * prefix, and the full property URIs built on that URI. Every constant is a compile-time constant
 * expression, so it can be used in annotation values. Callers reach the namespace through
 * getInstance, or turn a local name into a QName with qname; both go through the single eagerly
 * created instance.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.core.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

public class JiraNamespace extends Namespace {

  public static final String NAMESPACE_URI = "http://www.dorlenex.com/ns/jira#";
  public static final String NAMESPACE_PREFIX = "jira";

  /**
   * Each property URI is NAMESPACE_URI with the local name appended after the hash, so
   * PROPERTY_ASSIGNEE ends in "#assignee".
   */
  public static final String PROPERTY_AFFECTS_VERSION = NAMESPACE_URI + "affectsVersion";
  public static final String PROPERTY_ASSIGNEE = NAMESPACE_URI + "assignee";
  public static final String PROPERTY_COMPONENT = NAMESPACE_URI + "component";
  public static final String PROPERTY_DUE_DATE = NAMESPACE_URI + "dueDate";
  public static final String PROPERTY_ESTIMATE = NAMESPACE_URI + "estimate";
  public static final String PROPERTY_FIX_VERSION = NAMESPACE_URI + "fixVersion";
  public static final String PROPERTY_LABEL = NAMESPACE_URI + "label";
  public static final String PROPERTY_LINKS_EXPLORER_PAGE = NAMESPACE_URI + "linksExplorerPage";
  public static final String PROPERTY_LINKS_EXPLORER_HELP_PAGE = NAMESPACE_URI + "linksExplorerHelpPage";
  public static final String PROPERTY_ORIGINAL_ESTIMATE = NAMESPACE_URI + "originalEstimate";
  public static final String PROPERTY_PRIORITY = NAMESPACE_URI + "priority";
  public static final String PROPERTY_REPORTER = NAMESPACE_URI + "reporter";
  public static final String PROPERTY_RESOLUTION = NAMESPACE_URI + "resolution";
  public static final String PROPERTY_TIME_SPENT = NAMESPACE_URI + "timeSpent";

  private static final JiraNamespace INSTANCE = new JiraNamespace();

  public static JiraNamespace getInstance() {
    return INSTANCE;
  }

  public static QName qname(String localPart) {
    return getInstance().getQName(localPart);
  }

  /**
   * Private, so INSTANCE stays the only object of this class.
   */
  private JiraNamespace() {
    super(NAMESPACE_URI, NAMESPACE_PREFIX);
  }

}
