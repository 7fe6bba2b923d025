/*
 * Base for converters that turn a URI into a work item resource path. Subclasses supply a path
 * prefix, computed from the original path, and the work item id. The final convert keeps scheme
 * and authority and drops query and fragment.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import java.net.URI;
import java.net.URISyntaxException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.UriBuilder;

public abstract class EWMUriConverter implements UriConverter {

  protected abstract String getPathPrefix(String path);
  protected abstract String getWorkitemId(URI uri);

  /**
   * The prefix is appended to directly, so it must end with a slash. For example, prefix /ccm/ and
   * id 42 give /ccm/resource/itemName/<type>/42.
   */
  private String path(URI uri) {
    // build path
    StringBuilder path = new StringBuilder(getPathPrefix(uri.getPath()));
    path.append("resource/itemName/com.ibm.team.workitem.WorkItem/");
    path.append(getWorkitemId(uri));
    return path.toString();
  }

  public final URI convert(URI uri, HttpServletRequest request) throws URISyntaxException {
    return UriBuilder.fromUri(uri).replacePath(path(uri)).fragment(null).replaceQuery(null).build();
  }

}
