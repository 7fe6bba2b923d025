/*
 * Accepts resource URIs whose query pairs a configuration context with a component URI. It
 * rewrites them by applying that context to the same URI with its query and fragment removed.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import com.dorlenex.oslc.domain.config.ConfigContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.UriBuilder;

public class DOORSNextComponentUriConverter implements UriConverter {

  private static final Pattern QUERY_REGEX = Pattern.compile("oslc_config.context=.+&componentURI=.+/rm-projects/.+");

  public boolean isConvertible(URI uri) {
    if ((uri.getPath() != null) && (uri.getQuery() != null)) {
      if (uri.getPath().contains("/resources/") && QUERY_REGEX.matcher(uri.getQuery()).matches()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Path and authority are kept, while both query and fragment are dropped.
   */
  public URI convert(URI uri, HttpServletRequest request) throws URISyntaxException {
    // remove context query and use it as context for target URI
    return ConfigContext.from(uri).apply(UriBuilder.fromUri(uri).fragment(null).replaceQuery(null).build());
  }

}
