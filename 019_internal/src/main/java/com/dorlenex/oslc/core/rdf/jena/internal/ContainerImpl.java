/*
 * Wraps a Jena container. Add unwraps the given node through JenaObject, so it must be one of
 * these wrappers, and appends it as a member.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.RDFNode;

import org.apache.jena.rdf.model.Container;

class ContainerImpl extends ResourceImpl<Container> implements com.dorlenex.oslc.core.rdf.Container {

  ContainerImpl(Container container) {
    super(container);
  }

  @Override
  public void add(RDFNode object) {
    getJenaObject().add((org.apache.jena.rdf.model.RDFNode) getJenaObject((JenaObject<?>) object));
  }

}
