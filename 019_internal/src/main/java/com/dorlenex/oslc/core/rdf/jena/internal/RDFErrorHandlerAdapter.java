package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.RDFErrorHandler;

/**
 * Hands the errors of a Jena reader or writer on to an OSLC error handler.
 */
class RDFErrorHandlerAdapter implements org.apache.jena.rdf.model.RDFErrorHandler {

  private final RDFErrorHandler errorHandler;

  RDFErrorHandlerAdapter(RDFErrorHandler errorHandler) {
    this.errorHandler = errorHandler;
  }

  @Override
  public void warning(Exception e) {
    errorHandler.warning(e);
  }

  @Override
  public void error(Exception e) {
    errorHandler.error(e);
  }

  @Override
  public void fatalError(Exception e) {
    errorHandler.fatalError(e);
  }

}
