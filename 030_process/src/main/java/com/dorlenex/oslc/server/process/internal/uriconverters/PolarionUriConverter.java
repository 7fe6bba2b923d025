/*
 * Base for converters that map project work item links to OSLC work item URIs. Subclasses call
 * containsProjectAndWorkItem to recognise links and supply the context path, project id and work
 * item id. convert rebuilds the whole path from these pieces on the original scheme and authority.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.net.URISyntaxException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.UriBuilder;

public abstract class PolarionUriConverter implements UriConverter {

  /**
   * Requires a non-empty path and query, preProjectSegment in the path, and postProjectSegment
   * after it. The query must contain workItemQueryParameter=, and the subclass's getWorkitemId
   * must then return a non-empty id.
   */
  protected final boolean containsProjectAndWorkItem(URI uri, String preProjectSegment, String postProjectSegment, String workItemQueryParameter) {
    if (Strings.isEmpty(uri.getPath()) || Strings.isEmpty(uri.getQuery())) {
      return false;
    }
    int preProjectIndex = uri.getPath().indexOf(preProjectSegment);
    if (preProjectIndex < 0) {
      return false;
    }
    // Searching from the end of preProjectSegment enforces order, so a postProjectSegment that
    // appears only before it does not count.
    int postProjectIndex = uri.getPath().indexOf(postProjectSegment, preProjectIndex + preProjectSegment.length());
    if (postProjectIndex < 0) {
      return false;
    }
    // This is a plain substring search, not a parsed parameter lookup.
    int selectionIndex = uri.getQuery().indexOf(workItemQueryParameter + "=");
    if (selectionIndex < 0) {
      return false;
    }
    return Strings.nonEmpty(getWorkitemId(uri));
  }

  protected abstract String getContextPath(URI uri);
  protected abstract String getProjectId(URI uri);
  protected abstract String getWorkitemId(URI uri);

  public URI convert(URI uri, HttpServletRequest request) throws URISyntaxException {
    // The original path is cleared, so nothing of it survives except what the subclass extracts.
    UriBuilder convertedUri = UriBuilder.fromUri(uri).replacePath("").replaceQuery(null).fragment(null);
    String contextPath = getContextPath(uri);
    if (contextPath != null && !contextPath.isEmpty()) {
      convertedUri.path(contextPath);
    }
    convertedUri.path("oslc/services/projects");
    convertedUri.path(getProjectId(uri));
    convertedUri.path("workitems");
    convertedUri.path(getWorkitemId(uri));
    return convertedUri.build();
  }

}
