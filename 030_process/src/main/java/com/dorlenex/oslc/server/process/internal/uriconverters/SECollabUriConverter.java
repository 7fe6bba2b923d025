/*
 * Recognises URIs whose resource_uri query parameter holds an absolute URI. Conversion simply
 * returns that embedded URI.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import com.dorlenex.oslc.core.util.Uris;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

import jakarta.servlet.http.HttpServletRequest;

public class SECollabUriConverter implements UriConverter {

  public boolean isConvertible(URI uri) {
    Optional<String> resourceURI = Uris.getQueryParam(uri, "resource_uri");
    if (resourceURI.isPresent()) {
      try {
        // Relative or unparsable values make the URI non-convertible instead of throwing.
        return URI.create(resourceURI.get()).isAbsolute();
      } catch (IllegalArgumentException ignored) {
        // uri was invalid
      }
    }
    return false;
  }

  public URI convert(URI uri, HttpServletRequest request) throws URISyntaxException {
    Optional<String> resourceURI = Uris.getQueryParam(uri, "resource_uri");
    // The input URI is returned only if the parameter is absent. The absolute-URI check is not
    // repeated here.
    return resourceURI.isPresent() ? URI.create(resourceURI.get()) : uri;
  }

}
