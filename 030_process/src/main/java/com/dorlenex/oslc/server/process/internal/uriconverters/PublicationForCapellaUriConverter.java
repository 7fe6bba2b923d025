/*
 * Recognises project edit links by their path alone. It rewrites them into an OSLC model path
 * built from the project, model and object ids captured by one regular expression, keeping scheme
 * and authority and dropping query and fragment.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.UriBuilder;

public class PublicationForCapellaUriConverter implements UriConverter {

  /**
   * An optional leading segment of word characters or hyphens comes first, then
   * projects/<project>/edit/<model>-<object>. The model id cannot contain a hyphen, so
   * /projects/p1/edit/m1-a-b yields model m1 and object a-b.
   */
  private static final Pattern PATTERN = Pattern.compile("^/(?:[\\w-]+/)?projects/([^/]+)/edit/([^/-]+)-([^/?#]+)(?:\\?.*)?$");

  public boolean isConvertible(URI uri) {
    if (uri.getPath() == null) {
      return false;
    }

    Matcher matcher = PATTERN.matcher(uri.getPath());
    return matcher.matches();
  }

  public URI convert(URI uri, HttpServletRequest request) throws URISyntaxException {

    Matcher matcher = PATTERN.matcher(uri.getPath());

    // The match is repeated to obtain the groups, and a non-matching path raises
    // URISyntaxException.
    if (!matcher.matches()) {
      throw new URISyntaxException(uri.toString(), "uri is not a Publication for Capella URI");
    }

    String projectId = matcher.group(1);
    String modelId = matcher.group(2);
    String objectId = matcher.group(3);

    // build path
    String newPath = String.format("/oslc/model/%s/%s/%s", projectId, modelId, objectId);

    UriBuilder convertedUri = UriBuilder.fromUri(uri).replacePath(newPath).replaceQuery(null).fragment(null);
    return convertedUri.build();
  }

}
