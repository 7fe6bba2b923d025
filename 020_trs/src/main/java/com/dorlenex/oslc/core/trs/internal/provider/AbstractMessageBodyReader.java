/*
 * Base for JAX-RS readers that parse an RDF request or response body into a model and hand it to a
 * subclass. `isReadable` defers to the subclass's `isSupported`, and `readFrom` does the same
 * check again. `readFrom` then maps the Content-Type to a Jena language name, parses and closes
 * the stream, and passes the resulting `Model` to the subclass's `read`. The static `getURI`
 * helpers let subclasses turn RDF nodes and statement objects into `java.net.URI` values, or null.
 */
package com.dorlenex.oslc.core.trs.internal.provider;

import com.dorlenex.licensing.LicenseService;
import com.dorlenex.oslc.core.provider.jena.JenaIO;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.RDFNode;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;
import com.dorlenex.oslc.core.util.MediaTypes;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.Optional;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

abstract class AbstractMessageBodyReader implements MessageBodyReader<Object> {

  protected abstract boolean isSupported(Class<?> type);

  @Override
  public final boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    return this.isSupported(type);
  }

  @Override
  public final Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
      MultivaluedMap<String, String> httpHeaders, InputStream inputStream) throws IOException {
    
    // The type is checked again because `readFrom` can be called without `isReadable`. An
    // unsupported type fails with `IllegalStateException`. A supported type with a null or
    // unrecognised media type fails with `IllegalArgumentException`.
    if (isSupported(type)) {
      Optional<String> language = getLanguage(mediaType);
      if (language.isPresent()) {
        Model model = readModel(inputStream, language);
        return read(model);
      }
      throw new IllegalArgumentException("Unsupported media-type: " + mediaType);
    }
    
    throw new IllegalStateException("Unsuppported resource: " + type);
  }
  
  /**
   * The stream is closed in `finally`, whether parsing succeeds or throws, so the caller must not
   * reuse it after `readFrom`.
   */
  private Model readModel(InputStream inputStream, Optional<String> language) throws IOException {
    LicenseService.activate("com.dorlenex.oslc.core.trs"); // at least one JenaIO operation is done during a read, so activate the TRS module
    try {
      return JenaIO.read(inputStream, language);
    }
    finally {
      inputStream.close();
    }
  }

  /**
   * Matching ignores parameters, so "text/turtle;charset=UTF-8" yields "TURTLE". Both
   * application/xml and text/xml map to "RDF/XML-ABBREV", and null or any other type yields empty.
   */
  private Optional<String> getLanguage(MediaType contentType) {
    if (contentType == null) {
      return Optional.empty();
    }
    else if (MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_RDF_XML_TYPE, contentType)) {
      return Optional.of("RDF/XML");
    }
    else if (MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_XML_TYPE, contentType)) {
      return Optional.of("RDF/XML-ABBREV");
    }
    else if (MediaTypes.equalsIgnoreParameters(OslcMediaType.TEXT_TURTLE_TYPE, contentType)) {
      return Optional.of("TURTLE");
    }
    else if (MediaTypes.equalsIgnoreParameters(OslcMediaType.TEXT_XML_TYPE, contentType)) {
      return Optional.of("RDF/XML-ABBREV");
    }
    else {
      return Optional.empty();
    }
  }

  protected abstract Object read(Model model);

  /**
   * Returns null for a null node, for any node that is not a URI resource, and for a URI resource
   * whose URI is null or empty. `URI.create` throws `IllegalArgumentException` on a malformed
   * string.
   */
  static URI getURI(RDFNode resource) {
    if (resource != null && resource.isURIResource()) {
      String uri = ((Resource) resource).getURI();
      if (uri == null || uri.length() == 0) {
        return null;
      }
      return URI.create(uri);
    }
    return null;
  }

  /**
   * Uses the statement's object, so a property missing from the resource (null statement) gives
   * null.
   */
  static URI getURI(Statement statement) {
    if (statement != null) {
      return getURI(statement.getObject());
    }
    return null;
  }
  
}
