/*
 * Models a change set as a configuration that overrides one other configuration and may record the
 * change set it was derived from. Both links are plain URI fields with get/set pairs, and their
 * annotated getters drive oslc4j. addSelections appends to the selections set and creates a
 * HashSet on first use.
 */
package com.dorlenex.oslc.domain.config.model;

import java.net.URI;
import java.util.HashSet;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://open-services.net/ns/config#")
@OslcResourceShape(title = "ChangeSet Resource Shape", describes = "http://open-services.net/ns/config#ChangeSet")
public class ChangeSet extends Configuration {

  /**
   * These are single URI links, null until set. The setters store their argument unchanged.
   */
  private URI overrides;
  private URI wasDerivedFrom;

  public ChangeSet() {
    addType(URI.create("http://open-services.net/ns/config#Configuration"));
  }
  
  /**
   * Each call takes one selections URI, despite the plural name. The null check creates the set on
   * the first call so later calls append to it, and a repeated URI is kept only once.
   */
  public void addSelections(URI selections) {
     if (this.selections == null) {
       this.selections = new HashSet<URI>();
     }
     this.selections.add(selections);
  }  

  /**
   * The annotation marks this exactly-one, but nothing here requires it to be set before the
   * resource is used.
   */
  @OslcDescription("A reference to a configuration modified by a change set configuration.")
  @OslcPropertyDefinition("http://open-services.net/ns/config#overrides")
  @OslcTitle("Overrides")
  @OslcName("overrides")
  @OslcOccurs(Occurs.ExactlyOne)
  @OslcValueType(ValueType.Resource)
  @OslcRepresentation(Representation.Reference)
  @OslcRange("http://open-services.net/ns/config#Configuration")
  public URI getOverrides() {
      return this.overrides;
  }

  public void setOverrides(URI overrides) {
      this.overrides = overrides;
  }
  
  /**
   * Uses the W3C PROV wasDerivedFrom predicate instead of the config namespace. Its range is
   * ChangeSet, so it points at another change set.
   */
  @OslcDescription("A reference to a configuration modified by a change set configuration.")
  @OslcPropertyDefinition("http://www.w3.org/ns/prov#wasDerivedFrom")
  @OslcTitle("WasDerivedFrom")
  @OslcName("wasDerivedFrom")
  @OslcOccurs(Occurs.ZeroOrOne)
  @OslcValueType(ValueType.Resource)
  @OslcRepresentation(Representation.Reference)
  @OslcRange("http://open-services.net/ns/config#ChangeSet")
  public URI getWasDerivedFrom() {
      return this.wasDerivedFrom;
  }

  public void setWasDerivedFrom(URI wasDerivedFrom) {
      this.wasDerivedFrom = wasDerivedFrom;
  }  
}
