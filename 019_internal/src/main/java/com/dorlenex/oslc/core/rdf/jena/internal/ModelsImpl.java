/*
 * Configures Jena process-wide whenever it is constructed, then offers model creation and small
 * Jena utilities. RDF/XML is written in the plain format, produced by ExtendedRDFXMLPlainWriter so
 * that rdf:XMLLiteral values which are not well-formed XML are written as escaped text, and it is
 * parsed by the ARP1 reader. A static flag of that reader is cleared through reflection. The IRI
 * provider in place at construction is wrapped by WhitespaceLaxIRIProvider, so each new instance
 * adds another layer.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Models;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Field;

import org.apache.jena.irix.SystemIRIx;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.impl.Util;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFFormat;
import org.apache.jena.riot.RDFParserRegistry;
import org.apache.jena.riot.RDFWriterRegistry;
import org.apache.jena.riot.WriterGraphRIOTFactory;
import org.apache.jena.riot.lang.rdfxml.ReaderRDFXML_ARP1;
import org.apache.jena.shared.WrappedException;
import org.apache.jena.shared.WrappedIOException;
import org.apache.jena.util.CharEncoding;
import org.apache.jena.util.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelsImpl implements Models {

  private static final Logger LOGGER = LoggerFactory.getLogger(ModelsImpl.class);

  /**
   * These registrations change static Jena registries, so they affect every Jena user in the JVM,
   * not only models made here.
   */
  public ModelsImpl() {
    // RDF/XML serialization uses the plain format, and RDF/XML parsing uses the ARP1 reader
    RDFWriterRegistry.register(Lang.RDFXML, RDFFormat.RDFXML_PLAIN);
    RDFParserRegistry.registerLangTriples(Lang.RDFXML, ReaderRDFXML_ARP1.factory);

    // RDF/XML writer is mapped to a custom implementation to support RDF 1.1 string literals that are not valid XML
    RDFWriterRegistry.register(RDFFormat.RDFXML_PLAIN, (WriterGraphRIOTFactory) format -> new ExtendedRDFXMLPlainWriter());

    // Disable legacy Jena error for spaces in URLs
    disableLegacyJenaErrorForSpacesInURLs();

    // Use an IRI provider that is lax about whitespace in IRIs
    SystemIRIx.setProvider(new WhitespaceLaxIRIProvider(SystemIRIx.getProvider()));
  }

  private static void disableLegacyJenaErrorForSpacesInURLs() {
    try {
      // The field is static, so set is given a null receiver. A failure is only logged, and
      // parsing keeps the reader's default handling of spaces.
      Field field = ReaderRDFXML_ARP1.class.getDeclaredField("errorForSpaceInURI");
      field.setAccessible(true);
      field.set(null, Boolean.FALSE);
    } catch (ReflectiveOperationException e) {
      // not expected
      String message = "Failed to disable legacy Jena error processing for spaces in URLs";
      LOGGER.error(message, e);
    }
  }

  @Override
  public Model create() {
    // Each call wraps a new, empty default Jena model.
    return JenaObjects.model(ModelFactory.createDefaultModel());
  }

  @Override
  public RuntimeException wrapException(Exception exception) {
    // The wrapper is thrown rather than returned, so the call never completes normally.
    // IOExceptions get the IO-specific wrapper, and all other exceptions get the general one.
    if (exception instanceof IOException) {
      throw new WrappedIOException((IOException) exception);
    } else {
      throw new WrappedException(exception);
    }
  }

  @Override
  public Writer asUTF8Writer(OutputStream out) {
    return FileUtils.asUTF8(out);
  }

  @Override
  public String resolveCharset(String name) {
    // The name is normalized through Jena's CharEncoding, and the name of the encoding it resolves
    // is returned.
    return CharEncoding.create(name).name();
  }

  @Override
  public String substituteEntitiesInElementContent(String s) {
    return Util.substituteEntitiesInElementContent(s);
  }

}
