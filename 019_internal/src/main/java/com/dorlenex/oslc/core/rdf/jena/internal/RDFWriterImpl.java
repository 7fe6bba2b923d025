/*
 * Wraps a Jena RDF writer so it serializes a wrapped model. The model is cast to ModelImpl and
 * unwrapped, so a model from another implementation fails with a ClassCastException. Error
 * handlers are adapted, and writer properties pass to Jena unchanged.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.RDFErrorHandler;
import com.dorlenex.oslc.core.rdf.RDFWriter;

import java.io.OutputStream;
import java.io.Writer;

import org.apache.jena.rdf.model.RDFWriterI;

class RDFWriterImpl extends JenaObject<RDFWriterI> implements RDFWriter {

  RDFWriterImpl(RDFWriterI writer) {
    super(writer);
  }

  @Override
  public void write(Model model, OutputStream out, String base) {
    // The base is handed to Jena as given.
    getJenaObject().write(getJenaObject((ModelImpl) model), out, base);
  }

  @Override
  public void write(Model model, Writer out, String base) {
    getJenaObject().write(getJenaObject((ModelImpl) model), out, base);
  }

  @Override
  public void setErrorHandler(RDFErrorHandler errorHandler) {
    getJenaObject().setErrorHandler(new RDFErrorHandlerAdapter(errorHandler));
  }

  @Override
  public void setProperty(String propName, Object value) {
    getJenaObject().setProperty(propName, value);
  }

}
