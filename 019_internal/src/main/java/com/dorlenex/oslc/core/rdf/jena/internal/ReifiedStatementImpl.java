package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.ReifiedStatement;
import com.dorlenex.oslc.core.rdf.Statement;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.impl.ReifierStd;

/**
 * A resource that reifies a statement with the standard reification quad (rdf:subject, rdf:predicate, rdf:object,
 * rdf:type rdf:Statement).
 */
class ReifiedStatementImpl extends ResourceImpl<Resource> implements ReifiedStatement {

  ReifiedStatementImpl(Resource reifier) {
    super(reifier);
  }

  /**
   * @return the reified statement denoted by the node of the model
   */
  static ReifiedStatement getReifiedStatement(Model model, Node node) {
    return new ReifiedStatementImpl(model.getRDFNode(node).asResource());
  }

  /**
   * @return the statement the resource reifies, null when its model holds no complete quad for it
   */
  @Override
  public Statement getStatement() {
    Model model = getJenaObject().getModel();
    Triple triple = ReifierStd.getTriple(model.getGraph(), getJenaObject().asNode());
    return (triple == null) ? null : JenaObjects.statement(model.asStatement(triple));
  }

}
