package com.dorlenex.oslc.core.rdf.jena.internal;

import java.io.PrintWriter;

import org.apache.jena.rdf.model.Literal;
import org.apache.jena.rdf.model.RDFWriterI;
import org.apache.jena.rdf.model.impl.Util;
import org.apache.jena.rdfxml.xmloutput.impl.RDFXML_Basic;
import org.apache.jena.riot.writer.RDFXMLPlainWriter;
import org.apache.jena.vocabulary.RDF;

/**
 * RIOT plain RDF/XML writer that swaps in the extended basic writer below; ModelsImpl registers it
 * for the RDFXML_PLAIN format.
 */
class ExtendedRDFXMLPlainWriter extends RDFXMLPlainWriter {

  @Override
  protected RDFWriterI create() {
    return new ExtendedRDFXMLBasicWriter();
  }

  /**
   * Extension of {@link RDFXML_Basic} that can write RDF 1.1 string literals that are not well-formed XML with
   * datatype http://www.w3.org/1999/02/22-rdf-syntax-ns#XMLLiteral.
   */
  private static class ExtendedRDFXMLBasicWriter extends RDFXML_Basic {

    @Override
    protected void writeLiteral(Literal literal, PrintWriter writer) {
      // Only XML literals that fail the well-formedness check take the custom path.
      // Language-tagged strings, other datatypes and well-formed XML go to the superclass.
      if (isNonWellFormedXmlLiteral(literal)) {
        writeNonWellFormedXmlLiteral(literal, writer);

      } else {
        super.writeLiteral(literal, writer);
      }
    }

    private boolean isNonWellFormedXmlLiteral(Literal literal) {
      // Superclass cannot write XML literals whose lexical form is not well-formed XML,
      // which is often the case for RDF 1.1 strings that are valid XML but not an XML fragment
      if (!Util.isLangString(literal)) {
        if (literal.getDatatype() != null) {
          if (RDF.dtXMLLiteral.getURI().equals(literal.getDatatype().getURI())) {
            if (!literal.asNode().getLiteral().isWellFormed()) {
              return true;
            }
          }
        }
      }

      return false;
    }

    private void writeNonWellFormedXmlLiteral(Literal literal, PrintWriter writer) {
      // The caller leaves the start tag open and closes the element. This completes the tag with
      // the datatype and writes the lexical form as escaped text, not as markup.
      writer.print(" rdf:datatype=" + substitutedAttribute(literal.getDatatypeURI()));
      writer.print(">");
      writer.print(Util.substituteEntitiesInElementContent(literal.getLexicalForm()));
    }

  }

}
