/*
 * Turns web page links, whose parameters sit in the fragment, into the artifact URI they name. The
 * fragment is first re-read as a query. The artifact URI and an optional configuration are
 * decoded, and the configuration is then applied as a context.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.ConfigContext;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.MultivaluedMap;

public class DOORSNextWebUriConverter implements UriConverter {

  /**
   * Uses find rather than matches, so other fragment text may surround the match. The artifactURI
   * parameter must appear after the action parameter.
   */
  private static final Pattern PATTERN = Pattern.compile("action=com\\.ibm\\.rdm\\.web\\.pages\\..*&artifactURI=");

  public boolean isConvertible(URI uri) {
    if ((uri.getPath() != null) && (uri.getFragment() != null)) {
      Matcher matcher = PATTERN.matcher(uri.getFragment());
      if (uri.getPath().endsWith("/web") && matcher.find()) {
        return true;
      }
    }
    return false;
  }

  public URI convert(URI uri, HttpServletRequest request) throws URISyntaxException {

    // normalizeQueryParams replaces the query with the fragment text, so only fragment parameters
    // are parsed and any real query is ignored.
    MultivaluedMap<String, String> parameters = Uris.getQueryParams(UriConverter.normalizeQueryParams(uri));
    // Three parameter names are tried in priority order and the first present wins. For example,
    // if both oslc.configuration and vvc.configuration are given, the former is used.
    String configuration = parameters.getFirst("oslc_config.context");
    if (configuration == null) {
      configuration = parameters.getFirst("oslc.configuration");
    }
    if (configuration == null) {
      configuration = parameters.getFirst("vvc.configuration");
    }

    try {
      URI artifactURI = URI.create(URLDecoder.decode(parameters.getFirst("artifactURI"), StandardCharsets.UTF_8.name()));
      if (configuration == null) {
        // With no configuration, the decoded artifact URI is returned with no context applied.
        return artifactURI;
      }
      URI configurationUri = URI.create(URLDecoder.decode((configuration), StandardCharsets.UTF_8.name()));
      return ConfigContext.of(configurationUri).apply(artifactURI);
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is a charset every Java platform must support, so this branch is not expected to
      // run.
      throw new IllegalStateException(e);
    }
  }

}
