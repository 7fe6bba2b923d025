package com.dorlenex.oslc.core.provider.jena;

import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.RDFErrorHandler;
import com.dorlenex.oslc.core.rdf.RDFReader;
import com.dorlenex.oslc.core.rdf.RDFWriter;
import com.dorlenex.oslc.core.rdf.jena.JenaProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes RDF models. Languages are Jena's names ("RDF/XML", "RDF/XML-ABBREV", "TURTLE",
 * "JSON-LD", "N-TRIPLE"...); when none is given, RDF/XML is used. Errors are thrown unchecked.
 */
public final class JenaIO {

	private static final Logger LOGGER = LoggerFactory.getLogger(JenaIO.class);

	/**
	 * Warnings are logged; errors abort the read or write.
	 */
	private static final RDFErrorHandler ERROR_HANDLER = new RDFErrorHandler() {

		@Override
		public void warning(Exception e) {
			LOGGER.debug("RDF warning: {}", e.getMessage());
		}

		@Override
		public void error(Exception e) {
			throw JenaProvider.models().wrapException(e);
		}

		@Override
		public void fatalError(Exception e) {
			throw JenaProvider.models().wrapException(e);
		}
	};

	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	/**
	 * Reads a model from the stream, relative URIs being left relative (empty base URI). The stream
	 * is not closed.
	 */
	public static Model read(InputStream inputStream, Optional<String> lang) {
		Model model = JenaProvider.models().create();
		RDFReader reader = model.getReader(lang.orElse(null));
		reader.setErrorHandler(ERROR_HANDLER);
		reader.read(model, inputStream, "");
		return model;
	}

	/**
	 * Writes the model to the stream, in UTF-8. RDF/XML documents start with an XML declaration.
	 * The stream is not closed.
	 */
	public static void write(Model model, OutputStream outputStream, Optional<String> lang) {
		String language = lang.orElse("RDF/XML");
		RDFWriter writer = model.getWriter(language);
		writer.setErrorHandler(ERROR_HANDLER);
		if ("RDF/XML".equals(language) || "RDF/XML-ABBREV".equals(language)) {
			writer.setProperty("showXmlDeclaration", "false");
			try {
				outputStream.write(XML_DECLARATION.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw JenaProvider.models().wrapException(e);
			}
		}
		writer.write(model, outputStream, null);
	}

	private JenaIO() {
	}

}
