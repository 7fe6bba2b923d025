package com.dorlenex.oslc.core.rdf;

import java.io.OutputStream;
import java.io.Writer;

/**
 * Entry point to gain access to RDF model instances.
 *
 */
public interface Models {

	/**
	 * Creates an RDF model instance.
	 *
	 * @return the new model
	 */
	Model create();

	/**
	 * Wraps an exception that occur while using this specific implementation of RDF data, into a RuntimeException.
	 * This exception simply describes the technical problem related to using RDF. It can't be used to found the exact
	 * cause of the problem but it allows to identify which kind of problem occurred.
	 *
	 * @param e
	 *            the inner exception
	 * @return a RuntimeException instance wrapping the given exception
	 */
	RuntimeException wrapException(Exception e);

	/**
	 * Converts an output stream to a UTF8 writer.
	 *
	 * @param outputStream
	 *            the output stream to convert
	 * @return the resulting writer
	 */
	Writer asUTF8Writer(OutputStream outputStream);

	/**
	 * Resolve the charset to use in XML literals in order to effectively match one of the officially recognized
	 * encodings.
	 *
	 * @param charset the charset name to verify
	 * @return a resolved charset (which can be the same if no change is required)
	 */
	String resolveCharset(String charset);

	/**
	 * Manages XML entities that can occur in XMLLiteral values. Typically, such entities must be forwarded as is.
	 *
	 * @param content
	 *            content of value to be serialized as XMLLiteral
	 * @return a content with managed entities
	 */
	String substituteEntitiesInElementContent(String content);

}
