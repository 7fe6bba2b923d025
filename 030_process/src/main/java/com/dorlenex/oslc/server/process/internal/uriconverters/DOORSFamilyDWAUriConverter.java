/*
 * Accepts URIs that DOORSFamily.isDWAURI recognises and that carry a query. It rewrites them by
 * dropping the query and applying the ConfigContext built from the original URI.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import com.dorlenex.oslc.app.jazz.internal.rm.DOORSFamily;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.ConfigContext;

import java.net.URI;

import jakarta.servlet.http.HttpServletRequest;

public class DOORSFamilyDWAUriConverter implements UriConverter {

  /**
   * A recognised URI without a query is rejected, so convert only receives URIs that carry one.
   */
  public boolean isConvertible(URI uri) {
    if (DOORSFamily.isDWAURI(uri) && uri.getQuery() != null) {
      return true;
    }
    return false;
  }

  public URI convert(URI uri, HttpServletRequest request) {
    // remove context query and use it as context for target URI
    ConfigContext context = ConfigContext.from(uri);
    return context.apply(Uris.builder(uri).replaceQuery(null).build());
  }

}
