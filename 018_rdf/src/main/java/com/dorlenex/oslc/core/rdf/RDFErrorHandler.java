package com.dorlenex.oslc.core.rdf;

/**
 * Implements reactions when the RDFReader finds problems parsing the RDF/XML document.
 *
 */
public interface RDFErrorHandler {

	/**
	 * Called when a warning was triggered during processing.
	 *
	 * @param e
	 *            the processing problem to report
	 */
	void warning(Exception e);

	/**
	 * Called when an error was triggered during processing.
	 *
	 * @param e
	 *            the processing error to report
	 */
	void error(Exception e);

	/**
	 * Called when a fatal error was triggered during processing.
	 *
	 * @param e
	 *            the processing error to report
	 */
	void fatalError(Exception e);

}
