/*
 * Turns design web links, whose parameters sit in the fragment, into the resource URI they point
 * to. The fragment is re-read as a query. The resourceUri and an optional configuration are
 * decoded as UTF-8, and the configuration is applied as a context when present.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.ConfigContext;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.MultivaluedMap;

public class RMMWebUriConverter implements UriConverter {

  /**
   * Searched with find in the fragment. The action value must be followed directly by a non-empty
   * resourceUri parameter.
   */
  private static final Pattern PATTERN = Pattern.compile("action=com\\.ibm\\.team\\.rmm\\.designs\\.viewResource&resourceUri=.+");

  public boolean isConvertible(URI uri) {
    if ((uri.getPath() != null) && (uri.getFragment() != null)) {
      // Both the /web/projects/ path segment and the fragment pattern are required, and a URI
      // without a fragment is rejected at once.
      if (uri.getPath().contains("/web/projects/") && PATTERN.matcher(uri.getFragment()).find()) {
        return true;
      }
    }
    return false;
  }

  public URI convert(URI uri, HttpServletRequest request) throws URISyntaxException {
    // The fragment replaces the query before parsing, so only fragment parameters are read.
    MultivaluedMap<String, String> parameters = Uris.getQueryParams(UriConverter.normalizeQueryParams(uri));
    // oslc_config.context takes precedence over oslc.configuration. No other configuration names
    // are tried.
    String configuration = parameters.getFirst("oslc_config.context");
    if (configuration == null) {
      configuration = parameters.getFirst("oslc.configuration");
    }
    try {
      URI resourceUri = URI.create(URLDecoder.decode(parameters.getFirst("resourceUri"), StandardCharsets.UTF_8.name()));
      if (configuration == null) {
        // Without a configuration, the decoded resource URI is returned as is.
        return resourceUri;
      }
      URI configurationUri = URI.create(URLDecoder.decode(configuration, StandardCharsets.UTF_8.name()));
      return ConfigContext.of(configurationUri).apply(resourceUri);
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

}
