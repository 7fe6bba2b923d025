/*
 * Wraps a Jena RDF reader so it reads into a wrapped model. The model is cast to ModelImpl and
 * unwrapped, so only models of this package are accepted, and a null model reaches Jena as null.
 * Error handlers are adapted to Jena's interface, and properties pass through unchanged.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.RDFErrorHandler;
import com.dorlenex.oslc.core.rdf.RDFReader;

import java.io.InputStream;
import java.io.Reader;

import org.apache.jena.rdf.model.RDFReaderI;

class RDFReaderImpl extends JenaObject<RDFReaderI> implements RDFReader {

  RDFReaderImpl(RDFReaderI reader) {
    super(reader);
  }

  @Override
  public void read(Model model, Reader reader, String baseUri) {
    getJenaObject().read(getJenaObject((ModelImpl) model), reader, baseUri);
  }

  @Override
  public void read(Model model, InputStream inputStream, String baseUri) {
    getJenaObject().read(getJenaObject((ModelImpl) model), inputStream, baseUri);
  }

  @Override
  public void setErrorHandler(RDFErrorHandler errorHandler) {
    // Each call wraps the given handler in a fresh adapter.
    getJenaObject().setErrorHandler(new RDFErrorHandlerAdapter(errorHandler));
  }

  @Override
  public void setProperty(String propName, Object value) {
    getJenaObject().setProperty(propName, value);
  }

}
