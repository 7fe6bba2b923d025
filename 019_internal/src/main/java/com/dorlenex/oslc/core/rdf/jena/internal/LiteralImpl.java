/*
 * Exposes a Jena literal through the OSLC literal interface by delegating each accessor to the
 * wrapped object. The datatype is returned as a new wrapper on each call.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.RDFDataType;

import org.apache.jena.datatypes.xsd.impl.XMLLiteralType;
import org.apache.jena.rdf.model.Literal;

class LiteralImpl extends RDFNodeImpl<Literal> implements com.dorlenex.oslc.core.rdf.Literal {

  LiteralImpl(Literal literal) {
    super(literal);
  }

  @Override
  public String getString() {
    return getJenaObject().getString();
  }

  @Override
  public Object getValue() {
    return getJenaObject().getValue();
  }

  @Override
  public int getInt() {
    return getJenaObject().getInt();
  }

  @Override
  public RDFDataType getDatatype() {
    return JenaObjects.datatype(getJenaObject().getDatatype());
  }

  @Override
  public String getDatatypeURI() {
    return getJenaObject().getDatatypeURI();
  }

  @Override
  public boolean isWellFormedXML() {
    // True only when the datatype URI is rdf:XMLLiteral and Jena's literal label reports the
    // lexical form as well-formed. A well-formed string of any other datatype gives false.
    if (getDatatype().getURI().equals(XMLLiteralType.XMLLiteralTypeURI)) {
      if (getJenaObject().asNode().getLiteral().isWellFormed()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getLanguage() {
    return getJenaObject().getLanguage();
  }

  @Override
  public String getLexicalForm() {
    return getJenaObject().getLexicalForm();
  }

}
