/*
 * Describes an issue resource for the OSLC broker. Abstract accessors cover the identity, title,
 * date, author and type fields. Default methods keep access context, project area, the Jira fields
 * and the resolution date in the resource's extended properties, keyed by QName. Single-valued
 * getters read through get, which turns a missing or wrongly typed value into null. Multi-valued
 * fields use getSet, addToSet and copyOf, so reads return a read-only set and bulk setters never
 * share the caller's set.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.core.model;

import com.dorlenex.oslc.app.jazz.model.JazzNetProcess;
import com.dorlenex.oslc.core.acc.model.Acc;
import com.dorlenex.oslc.core.model.Resources;

import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;

public interface JiraResource extends IExtendedResource {

  // Returns the extended property value when it has the expected type, otherwise null.
  static private <T> T get(IExtendedResource target, QName property, Class<T> type) {
    Object genericValue = Resources.getExtendedProperty(target, property);
    // type.isInstance(null) is false, so an absent value also yields null. A stored Integer 5 read
    // with Long.class gives null rather than 5L.
    return type.isInstance(genericValue) ? type.cast(genericValue) : null;
  }

  /**
   * Returns a read-only set for a multi-valued property, or an empty set when nothing usable is
   * stored.
   */
  static private Set<String> getSet(IExtendedResource target, QName property) {
    // The raw Set cast is unchecked, so elements are not verified to be strings.
    Set<String> set = get(target, property, Set.class);
    // The empty set and the wrapper both reject changes; values must be added through addToSet or
    // replaced through the bulk setters.
    return set == null ? Collections.emptySet() : Collections.unmodifiableSet(set);
  }

  /**
   * Appends one value to a multi-valued property, creating the set on first use; duplicates are
   * ignored by the set.
   */
  static private void addToSet(IExtendedResource target, QName property, String value) {
    Set<String> set = get(target, property, Set.class);
    // A missing value, or a value that is not a Set, is replaced by a new sorted set.
    if (set == null) {
      // A TreeSet keeps values in natural order and throws NullPointerException when null is
      // added; a LinkedHashSet stored by a bulk setter accepts null and keeps insertion order.
      set = new TreeSet<>();
      // The new set is stored before the add, so the value goes into the set just handed to
      // setExtendedProperty.
      Resources.setExtendedProperty(target, property, set);
    }
    set.add(value);
  }

  // Stores a private copy so that later additions never touch the caller's set.
  static private Set<String> copyOf(Set<String> values) {
    // A null argument stays null, and getSet then reports the property as empty.
    return values == null ? null : new LinkedHashSet<>(values);
  }

  /**
   * The abstract accessors from here to addDctermsType have no default, so every implementing
   * class supplies them.
   */
  String getIdentifier();

  void setIdentifier(String identifier);

  String getShortTitle();

  void setShortTitle(String shortTitle);

  String getShortId();

  void setShortId(String shortId);

  String getTitle();

  void setTitle(String title);

  java.util.Date getCreated();

  void setCreated(java.util.Date created);

  java.util.Date getModified();

  void setModified(java.util.Date modified);

  java.net.URI getServiceProvider();

  void setServiceProvider(URI serviceProvider);

  java.net.URI getInstanceShape();

  void setInstanceShape(java.net.URI instanceShape);

  void addContributor(java.net.URI contributor);

  java.net.URI[] getContributors();

  void setContributors(java.net.URI[] contributors);

  void addCreator(java.net.URI creator);

  java.net.URI[] getCreators();

  void setCreators(java.net.URI[] creators);

  String[] getDctermsTypes();

  void setDctermsTypes(String[] dctermsTypes);

  void addDctermsType(String dctermsType);

  @OslcReadOnly
  @OslcPropertyDefinition("http://open-services.net/ns/core/acc#accessContext")
  @OslcTitle("Access Context")
  @OslcDescription("Grouping of resources with similar security requirements.")
  default URI getAccessContext() {
    // Casts directly instead of using get, so a stored value of another type raises
    // ClassCastException rather than returning null.
    return (URI) Resources.getExtendedProperty(this, Acc.getInstance().getQName("http://open-services.net/ns/core/acc#accessContext"));
  }

  default void setAccessContext(URI accessContext) {
    Resources.setExtendedProperty(this, Acc.getInstance().getQName("http://open-services.net/ns/core/acc#accessContext"), accessContext);
  }

  @OslcReadOnly
  @OslcPropertyDefinition("http://jazz.net/ns/process#projectArea")
  @OslcTitle("Project Area")
  @OslcDescription("The Jira project owning this issue.")
  default URI getProjectArea() {
    // Same direct cast as getAccessContext, keyed by the process namespace's QName.
    return (URI) Resources.getExtendedProperty(this, JazzNetProcess.getInstance().getQName("http://jazz.net/ns/process#projectArea"));
  }

  default void setProjectArea(URI projectArea) {
    Resources.setExtendedProperty(this, JazzNetProcess.getInstance().getQName("http://jazz.net/ns/process#projectArea"), projectArea);
  }

  @OslcName("affectsVersion")
  @OslcPropertyDefinition(JiraNamespace.PROPERTY_AFFECTS_VERSION)
  @OslcTitle("Affects Version")
  @OslcDescription("The Jira version of the product where the issue was found.")
  @OslcOccurs(Occurs.ZeroOrMany)
  default Set<String> getAffectsVersions() {
    return getSet(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_AFFECTS_VERSION));
  }

  /**
   * The first call creates a sorted set; later calls append to whatever set is stored.
   */
  default void addAffectsVersion(String affectsVersion) {
    addToSet(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_AFFECTS_VERSION), affectsVersion);
  }

  /**
   * Replaces the whole set with a copy; a later addAffectsVersion appends to that copy in
   * insertion order, not in sorted order.
   */
  default void setAffectsVersions(Set<String> affectsVersion) {
    Resources.setExtendedProperty(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_AFFECTS_VERSION), copyOf(affectsVersion));
  }

  @OslcName("component")
  @OslcPropertyDefinition(JiraNamespace.PROPERTY_COMPONENT)
  @OslcTitle("Components")
  @OslcDescription("The Jira components.")
  @OslcOccurs(Occurs.ZeroOrMany)
  default Set<String> getComponents() {
    return getSet(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_COMPONENT));
  }

  /**
   * Like addAffectsVersion, this adds to the set stored under the component QName.
   */
  default void addComponent(String component) {
    addToSet(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_COMPONENT), component);
  }

  /**
   * Stores a copy, so later changes to the caller's set are not seen here.
   */
  default void setComponents(Set<String> components) {
    Resources.setExtendedProperty(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_COMPONENT), copyOf(components));
  }

  @OslcName("fixVersion")
  @OslcPropertyDefinition(JiraNamespace.PROPERTY_FIX_VERSION)
  @OslcTitle("Fix Version")
  @OslcDescription("The Jira version of the product where the issue is fixed.")
  @OslcOccurs(Occurs.ZeroOrMany)
  default Set<String> getFixVersions() {
    return getSet(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_FIX_VERSION));
  }

  default void addFixVersion(String fixVersion) {
    addToSet(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_FIX_VERSION), fixVersion);
  }

  /**
   * Stores a copy, so later changes to the caller's set are not seen here.
   */
  default void setFixVersions(Set<String> fixVersions) {
    Resources.setExtendedProperty(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_FIX_VERSION), copyOf(fixVersions));
  }

  @OslcName("label")
  @OslcPropertyDefinition(JiraNamespace.PROPERTY_LABEL)
  @OslcTitle("Label")
  @OslcDescription("The labels associated to the Jira issue.")
  @OslcOccurs(Occurs.ZeroOrMany)
  default Set<String> getLabels() {
    return getSet(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_LABEL));
  }

  default void addLabel(String label) {
    addToSet(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_LABEL), label);
  }

  /**
   * Replaces all labels; null clears the view to an empty set through getSet.
   */
  default void setLabels(Set<String> labels) {
    Resources.setExtendedProperty(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_LABEL), copyOf(labels));
  }

  @OslcPropertyDefinition(JiraNamespace.PROPERTY_ASSIGNEE)
  @OslcTitle("Assignee")
  @OslcDescription("The Jira assignee user.")
  @OslcOccurs(Occurs.ZeroOrOne)
  @OslcRange("http://xmlns.com/foaf/0.1/Person")
  default java.net.URI getAssignee() {
    // A value stored as a String instead of a URI reads back as null.
    return get(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_ASSIGNEE), java.net.URI.class);
  }

  default void setAssignee(java.net.URI assignee) {
    Resources.setExtendedProperty(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_ASSIGNEE), assignee);
  }

  @OslcPropertyDefinition(JiraNamespace.PROPERTY_DUE_DATE)
  @OslcTitle("Due Date")
  @OslcDescription("Date when the issue should be fixed.")
  @OslcOccurs(Occurs.ZeroOrOne)
  default java.util.Date getDueDate() {
    // Date.class.isInstance also accepts Date subclasses, so such values are returned as they are.
    return get(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_DUE_DATE), Date.class);
  }

  default void setDueDate(java.util.Date dueDate) {
    Resources.setExtendedProperty(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_DUE_DATE), dueDate);
  }

  @OslcPropertyDefinition(JiraNamespace.PROPERTY_ORIGINAL_ESTIMATE)
  @OslcTitle("OriginalEstimate")
  @OslcDescription("The original time estimate to deal with the issue.")
  @OslcOccurs(Occurs.ZeroOrOne)
  default Long getOriginalEstimate() {
    // Only a Long is returned; an Integer or other number stored under this key reads back as
    // null.
    return get(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_ORIGINAL_ESTIMATE), Long.class);
  }

  default void setOriginalEstimate(Long originalEstimate) {
    Resources.setExtendedProperty(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_ORIGINAL_ESTIMATE), originalEstimate);
  }

  @OslcPropertyDefinition(JiraNamespace.PROPERTY_PRIORITY)
  @OslcTitle("Jira Priority")
  @OslcDescription("The Jira priority.")
  @OslcOccurs(Occurs.ZeroOrOne)
  default String getPriority() {
    return get(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_PRIORITY), String.class);
  }

  default void setPriority(String priority) {
    Resources.setExtendedProperty(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_PRIORITY), priority);
  }

  @OslcPropertyDefinition(JiraNamespace.PROPERTY_REPORTER)
  @OslcTitle("Reporter")
  @OslcDescription("The Jira reporter user.")
  @OslcOccurs(Occurs.ZeroOrOne)
  @OslcRange("http://xmlns.com/foaf/0.1/Person")
  default java.net.URI getReporter() {
    // Like getAssignee, a non-URI value reads back as null.
    return get(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_REPORTER), java.net.URI.class);
  }

  default void setReporter(java.net.URI reporter) {
    Resources.setExtendedProperty(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_REPORTER), reporter);
  }

  @OslcPropertyDefinition(JiraNamespace.PROPERTY_RESOLUTION)
  @OslcTitle("Resolution")
  @OslcDescription("The Jira resolution.")
  @OslcOccurs(Occurs.ZeroOrOne)
  default String getResolution() {
    return get(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_RESOLUTION), String.class);
  }

  default void setResolution(String resolution) {
    Resources.setExtendedProperty(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_RESOLUTION), resolution);
  }

  @OslcReadOnly
  @OslcPropertyDefinition("http://purl.org/dc/terms/resolutionDate")
  @OslcTitle("Resolution date")
  @OslcDescription("Date when the issue has been resolved.")
  default java.util.Date getResolutionDate() {
    // The key is built from the dcterms namespace URI and local name, not from JiraNamespace;
    // QName equality ignores the prefix, so only the URI and local part must match the setter's
    // key.
    return get(this, new QName("http://purl.org/dc/terms/", "resolutionDate", "dcterms"), Date.class);
  }

  default void setResolutionDate(java.util.Date resolutionDate) {
    // Must use the same namespace URI and local part as getResolutionDate, or the value could not
    // be read back.
    Resources.setExtendedProperty(this, new QName("http://purl.org/dc/terms/", "resolutionDate", "dcterms"), resolutionDate);
  }

  @OslcPropertyDefinition(JiraNamespace.PROPERTY_TIME_SPENT)
  @OslcTitle("TimeSpent")
  @OslcDescription("The Jira time spent on a issue.")
  @OslcOccurs(Occurs.ZeroOrOne)
  default Long getTimeSpent() {
    return get(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_TIME_SPENT), Long.class);
  }

  default void setTimeSpent(Long timeSpent) {
    // No range check is made; zero or negative values are stored as given.
    Resources.setExtendedProperty(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_TIME_SPENT), timeSpent);
  }

  @OslcPropertyDefinition(JiraNamespace.PROPERTY_ESTIMATE)
  @OslcTitle("Estimate")
  @OslcDescription("The time estimate to deal the issue.")
  @OslcOccurs(Occurs.ZeroOrOne)
  default Long getEstimate() {
    // Like the other time values, only a stored Long is returned; anything else gives null.
    return get(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_ESTIMATE), Long.class);
  }

  default void setEstimate(Long estimate) {
    Resources.setExtendedProperty(this, JiraNamespace.getInstance().getQName(JiraNamespace.PROPERTY_ESTIMATE), estimate);
  }
}
