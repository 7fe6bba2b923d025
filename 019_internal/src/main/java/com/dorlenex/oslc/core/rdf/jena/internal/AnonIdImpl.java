/*
 * Wraps a Jena blank node identifier and exposes only its label string, read directly from Jena.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import org.apache.jena.rdf.model.AnonId;

class AnonIdImpl extends JenaObject<AnonId> implements com.dorlenex.oslc.core.rdf.AnonId {

  AnonIdImpl(AnonId anonId) {
    super(anonId);
  }

  @Override
  public String getLabelString() {
    return getJenaObject().getLabelString();
  }

}
