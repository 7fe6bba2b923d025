/*
 * Wraps a Jena resource and forwards each operation to it, unwrapping arguments and wrapping
 * results. Property arguments are cast to PropertyImpl, so a property of another implementation
 * fails with a ClassCastException. Node arguments are cast to JenaObject and unwrapped, with null
 * passed on as null. Results come back through JenaObjects, or as this wrapper for the removal
 * methods.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.AnonId;
import com.dorlenex.oslc.core.rdf.ExtendedIterator;
import com.dorlenex.oslc.core.rdf.Property;
import com.dorlenex.oslc.core.rdf.RDFNode;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;

/**
 * Wraps a Jena resource; properties and containers extend it.
 */
class ResourceImpl<T extends org.apache.jena.rdf.model.Resource> extends RDFNodeImpl<T> implements Resource {

  ResourceImpl(T resource) {
    super(resource);
  }

  @Override
  public String getURI() {
    return getJenaObject().getURI();
  }

  @Override
  public AnonId getId() {
    // Only blank nodes have an identifier; a URI resource gives null here.
    return isAnon() ? JenaObjects.anonId(getJenaObject().getId()) : null;
  }

  @Override
  public String getNameSpace() {
    return getJenaObject().getNameSpace();
  }

  @Override
  public String getLocalName() {
    return getJenaObject().getLocalName();
  }

  @Override
  public boolean hasProperty(Property p) {
    return getJenaObject().hasProperty(getJenaObject((PropertyImpl) p));
  }

  @Override
  public boolean hasProperty(Property p, RDFNode o) {
    // A null object reaches Jena as null, since the static unwrap maps null to null.
    return getJenaObject().hasProperty(getJenaObject((PropertyImpl) p), (org.apache.jena.rdf.model.RDFNode) getJenaObject((JenaObject<?>) o));
  }

  @Override
  public void addProperty(Property p, RDFNode o) {
    getJenaObject().addProperty(getJenaObject((PropertyImpl) p), (org.apache.jena.rdf.model.RDFNode) getJenaObject((JenaObject<?>) o));
  }

  @Override
  public void addProperty(Property p, String l) {
    // Jena stores the string as a plain literal.
    getJenaObject().addProperty(getJenaObject((PropertyImpl) p), l);
  }

  @Override
  public Statement getProperty(Property p) {
    // When several statements match, Jena chooses which one comes back.
    return JenaObjects.statement(getJenaObject().getProperty(getJenaObject((PropertyImpl) p)));
  }

  @Override
  public Resource getPropertyResourceValue(Property p) {
    // Jena answers some resource value of the property, ignoring literal values.
    return JenaObjects.resource(getJenaObject().getPropertyResourceValue(getJenaObject((PropertyImpl) p)));
  }

  @Override
  public ExtendedIterator<Statement> listProperties() {
    return new ExtendedIteratorImpl<>(getJenaObject().listProperties());
  }

  @Override
  public ExtendedIterator<Statement> listProperties(Property p) {
    return new ExtendedIteratorImpl<>(getJenaObject().listProperties(getJenaObject((PropertyImpl) p)));
  }

  @Override
  public Resource removeProperties() {
    getJenaObject().removeProperties();
    // The statements are removed from the underlying model, and this wrapper is returned so calls
    // can be chained.
    return this;
  }

  @Override
  public Resource removeAll(Property p) {
    getJenaObject().removeAll(getJenaObject((PropertyImpl) p));
    return this;
  }

}
