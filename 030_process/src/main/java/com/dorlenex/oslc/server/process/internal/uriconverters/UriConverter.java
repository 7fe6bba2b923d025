package com.dorlenex.oslc.server.process.internal.uriconverters;

import java.net.URI;
import java.net.URISyntaxException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.UriBuilder;

public interface UriConverter {

  public static final String ELM_CONTEXT_PARAM = "oslc.configuration";

  /**
   * Called to check whether the URI provided by process application is convertible by this converter
   * @param uri a process specific URI, submitted by process application
   * @return true if this converter can handle such URI, false otherwise
   */
  boolean isConvertible(URI uri);

  /**
   * Called to convert a previously accepted URI (see {@link #isConvertible(URI)}), to OSLC URI
   * @param uri a process specific URI
   * @param request the current servlet request
   * @return an OSLC URI referencing the same resource as the provided source URI
   */
  URI convert(URI uri, HttpServletRequest request) throws URISyntaxException;

  /**
   * Moves the fragment into the query, replacing any existing query, so parameters kept after '#'
   * can be read as query parameters. For example "/web#a=1" becomes "/web?a=1".
   */
  static URI normalizeQueryParams(URI uri) {
    return UriBuilder.fromUri(uri).replaceQuery(uri.getFragment()).fragment(null).build();
  }

}
