/*
 * Holds one typed link as a plain bean; Lyo's OSLC4J reads the annotated getters to serialize the
 * link type, source and target as properties of a Dorlenex Links resource, and uses the matching
 * setters when reading one back.
 */
package com.dorlenex.oslc.core.process.links.model;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;

/**
 * A link of the type named by its property definition, from a source URI to a target Link,
 * serialized as a resource of the Dorlenex Links namespace.
 */
@OslcNamespace(DorlenexLinks.NAMESPACE_URI)
@OslcResourceShape(title = "Directed Link Resource Shape", describes = DorlenexLinks.TYPE_DIRECTED_LINK)
public class DirectedLink extends AbstractResource {
  /**
   * Predicate URI naming the link type, serialized under the OSLC core propertyDefinition term
   * rather than a Dorlenex term.
   */
  private URI propertyDefinition;
  private URI source;
  /**
   * A Link rather than a bare URI, so the target can carry a label alongside its URI, unlike
   * source.
   */
  private Link target;

  /**
   * Leaves all three fields null; OSLC4J's reflective reader needs this constructor to create
   * instances before calling the setters.
   */
  public DirectedLink() {
  }

  /**
   * Stores the arguments as given, without null checks.
   */
  public DirectedLink(URI propertyDefinition, URI source, Link target) {
    this.propertyDefinition = propertyDefinition;
    this.source = source;
    this.target = target;
  }

  @OslcPropertyDefinition("http://open-services.net/ns/core#propertyDefinition")
  public URI getPropertyDefinition() {
    return propertyDefinition;
  }

  public void setPropertyDefinition(URI propertyDefinition) {
    this.propertyDefinition = propertyDefinition;
  }

  @OslcPropertyDefinition(DorlenexLinks.PROPERTY_SOURCE)
  public URI getSource() {
    return source;
  }

  public void setSource(URI source) {
    this.source = source;
  }

  @OslcPropertyDefinition(DorlenexLinks.PROPERTY_TARGET)
  public Link getTarget() {
    return target;
  }

  public void setTarget(Link target) {
    this.target = target;
  }

}
