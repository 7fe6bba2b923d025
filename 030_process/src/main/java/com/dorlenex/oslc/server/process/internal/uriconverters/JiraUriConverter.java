/*
 * Base for converters that map issue links to an OSLC issue resource. Subclasses use
 * pathEndsWithIssueId to recognise links and supply the base URI. convert appends the issue id,
 * taken from the last path segment, under a fixed REST path.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.net.URISyntaxException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.UriBuilder;

public abstract class JiraUriConverter implements UriConverter {

  /**
   * Checks that the path, after the first occurrence of pathSegment, is KEY-number with no slash
   * in the key. For example, segment /browse/ with /browse/ABC-123 gives key ABC and number 123
   * and returns true, whereas /browse/ABC-12x fails to parse.
   */
  protected final boolean pathEndsWithIssueId(URI uri, String pathSegment) {
    if (Strings.isEmpty(uri.getPath())) {
      return false;
    }
    int pathSegmentIndex = uri.getPath().indexOf(pathSegment);
    if (pathSegmentIndex < 0) {
      return false;
    }
    int issueIndex = pathSegmentIndex + pathSegment.length();
    int hyphenIndex = uri.getPath().indexOf('-', issueIndex);
    // A missing hyphen, or a hyphen as the last character, leaves no number part.
    if (hyphenIndex < 0 || hyphenIndex == uri.getPath().length() - 1) {
      return false;
    }
    String projectKey = uri.getPath().substring(issueIndex, hyphenIndex);

    if (projectKey.isEmpty() || projectKey.contains("/")) {
      return false;
    }

    String issueNumber = uri.getPath().substring(hyphenIndex + 1);
    try {
      Long.parseLong(issueNumber);
    } catch (NumberFormatException e) {
      return false;
    }
    return true;
  }

  protected abstract URI getBaseUri(URI uri);

  /**
   * Takes the last path segment, for example ABC-123 from /browse/ABC-123.
   */
  private String getIssueId(URI uri) {
    String path = uri.getPath();
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public URI convert(URI uri, HttpServletRequest request) throws URISyntaxException {
    UriBuilder convertedUri = UriBuilder.fromUri(getBaseUri(uri)).replaceQuery(null).fragment(null);
    convertedUri.path("rest/oslc/1.0/cm/issue");
    convertedUri.path(getIssueId(uri));
    return convertedUri.build();
  }

}
