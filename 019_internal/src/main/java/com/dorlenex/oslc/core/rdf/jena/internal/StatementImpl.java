/*
 * Adapts a Jena statement to the library's Statement interface. The accessors wrap the subject,
 * predicate, object and model through JenaObjects. The three reification methods all run
 * ReifierStd against the graph of the model that owns the statement, so a reifier made by one of
 * them is seen by the other two.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.ExtendedIterator;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Property;
import com.dorlenex.oslc.core.rdf.RDFNode;
import com.dorlenex.oslc.core.rdf.ReifiedStatement;
import com.dorlenex.oslc.core.rdf.Resource;

import org.apache.jena.rdf.model.Statement;
import org.apache.jena.rdf.model.impl.ReifierStd;

/**
 * Wraps a Jena statement. Jena 5 dropped reification from statements, so reification goes through the standard
 * reification quads of the statement's model.
 */
class StatementImpl extends JenaObject<Statement> implements com.dorlenex.oslc.core.rdf.Statement {

  StatementImpl(Statement statement) {
    super(statement);
  }

  @Override
  public boolean isReified() {
    Statement statement = getJenaObject();
    // Only the first element of the iterator is asked for, so the answer is true as soon as one
    // node in the owning graph reifies this exact triple.
    return ReifierStd.allNodes(statement.getModel().getGraph(), statement.asTriple()).hasNext();
  }

  @Override
  public Resource getSubject() {
    return JenaObjects.resource(getJenaObject().getSubject());
  }

  @Override
  public Property getPredicate() {
    return JenaObjects.property(getJenaObject().getPredicate());
  }

  @Override
  public RDFNode getObject() {
    return (RDFNode) JenaObjects.of(getJenaObject().getObject());
  }

  @Override
  public Resource getResource() {
    // Jena's getResource reads the object as a resource, so a literal object makes it throw rather
    // than return null.
    return JenaObjects.resource(getJenaObject().getResource());
  }

  @Override
  public Model getModel() {
    return JenaObjects.model(getJenaObject().getModel());
  }

  @Override
  public ReifiedStatement createReifiedStatement() {
    // standard reification quad on a new blank node (Model.createReifier now makes an RDF 1.2 rdf:reifies triple)
    Statement statement = getJenaObject();
    org.apache.jena.rdf.model.Model model = statement.getModel();
    // The reification triples go into the graph itself, so afterwards isReified answers true and
    // listReifiedStatements finds this node.
    return ReifiedStatementImpl.getReifiedStatement(model, ReifierStd.reifyAs(model.getGraph(), null, statement.asTriple()));
  }

  @Override
  public ExtendedIterator<ReifiedStatement> listReifiedStatements() {
    Statement statement = getJenaObject();
    org.apache.jena.rdf.model.Model model = statement.getModel();
    return new ExtendedIteratorImpl<>(ReifierStd.allNodes(model.getGraph(), statement.asTriple())
        .mapWith(n -> ReifiedStatementImpl.getReifiedStatement(model, n)));
  }

}
