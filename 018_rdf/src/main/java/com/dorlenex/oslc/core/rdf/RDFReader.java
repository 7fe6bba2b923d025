package com.dorlenex.oslc.core.rdf;

import java.io.InputStream;
import java.io.Reader;

/**
 * Reads the RDF/XML syntax of an RDF model.
 *
 */
public interface RDFReader {

	/**
	 * Reads RDF from a reader, adding all triples found to the RDFModel.
	 *
	 * @param model
	 *            to accumulate parsing results into
	 * @param reader
	 *            the source reader to read input from
	 * @param baseUri
	 *            the base uri used to resolve relative references
	 */
	void read(Model model, Reader reader, String baseUri);

	/**
	 * Reads RDF from a stream, adding all triples found to the RDFModel.
	 *
	 * @param model
	 *            to accumulate parsing results into
	 * @param inputStream
	 *            the source to read input from
	 * @param baseUri
	 *            the base uri used to resolve relative references
	 */
	void read(Model model, InputStream inputStream, String baseUri);

	/**
	 * Sets the handler this reader should call if it finds errors parsing input.
	 *
	 * @param errorHandler
	 *            the object that will handle warnings and error notifications
	 */
	void setErrorHandler(RDFErrorHandler errorHandler);

	/**
	 * Sets a named property.
	 * Reader specific properties should be prefixed by the implementation class name.
	 * Defered to the parser.
	 *
	 * @param propName
	 *            the property name
	 * @param value
	 *            the property value
	 */
	void setProperty(String propName, Object value);

}
