/*
 * Wraps a Jena node and answers the type tests by delegating to Jena. Conversions return wrappers
 * built by JenaObjects, or null when the node is of the other kind, so asResource on a literal
 * gives null rather than throwing. Reification is detected from the graph of the node's model.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.ExtendedIterator;
import com.dorlenex.oslc.core.rdf.Literal;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.RDFNode;
import com.dorlenex.oslc.core.rdf.Resource;

import org.apache.jena.rdf.model.RDFList;
import org.apache.jena.rdf.model.Seq;
import org.apache.jena.rdf.model.impl.ReifierStd;

/**
 * Wraps a Jena node; literals and resources extend it.
 */
class RDFNodeImpl<T extends org.apache.jena.rdf.model.RDFNode> extends JenaObject<T> implements RDFNode {

  RDFNodeImpl(T node) {
    super(node);
  }

  @Override
  public Model getModel() {
    // The Jena model is wrapped again through JenaObjects rather than kept in this wrapper.
    return JenaObjects.model(getJenaObject().getModel());
  }

  @Override
  public boolean isResource() {
    return getJenaObject().isResource();
  }

  @Override
  public boolean isAnon() {
    return getJenaObject().isAnon();
  }

  @Override
  public boolean isURIResource() {
    return getJenaObject().isURIResource();
  }

  @Override
  public Resource asResource() {
    return isResource() ? JenaObjects.resource(getJenaObject().asResource()) : null;
  }

  @Override
  public boolean isLiteral() {
    return getJenaObject().isLiteral();
  }

  @Override
  public Literal asLiteral() {
    return isLiteral() ? JenaObjects.literal(getJenaObject().asLiteral()) : null;
  }

  @Override
  public boolean canAsList() {
    // Asks Jena whether the node can be viewed as an RDF list, without converting it.
    return getJenaObject().canAs(RDFList.class);
  }

  /**
   * Jena 5 no longer has reified statement views: a node is a reified statement when its model holds the reification
   * quad of one triple for it.
   */
  @Override
  public boolean canAsReifiedStatement() {
    org.apache.jena.rdf.model.Model model = getJenaObject().getModel();
    // A literal or a node without a model is never a reified statement; the null check also keeps
    // getGraph from being called on a missing model.
    return isResource() && (model != null) && ReifierStd.hasTriple(model.getGraph(), getJenaObject().asNode());
  }

  @Override
  public Resource asSeq() {
    // Views the node as an rdf:Seq; unlike asResource there is no kind check first, so Jena
    // decides what happens for a node that cannot be a sequence.
    return JenaObjects.resource(getJenaObject().as(Seq.class));
  }

  @Override
  public ExtendedIterator<RDFNode> asSeqMembers() {
    // Iterates the sequence members, each wrapped as it is reached.
    return new ExtendedIteratorImpl<>(getJenaObject().as(Seq.class).iterator());
  }

}
