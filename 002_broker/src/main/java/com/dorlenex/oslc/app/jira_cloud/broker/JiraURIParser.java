/*
 * Reads a version from a URI by parsing its path as a qualified name and returning the local part.
 */
package com.dorlenex.oslc.app.jira_cloud.broker;

import com.dorlenex.oslc.core.model.Namespace;

import java.net.URI;

/**
 * This class parses proper URIs broker service controllers
 */
public class JiraURIParser {

  private static String getLastPathSegment(URI uri) {
    return Namespace.parseQName(uri.getPath()).getLocalPart();
  }

  public static String version(URI uri) {
    return getLastPathSegment(uri);
  }

  /**
   * The private constructor prevents instances, so callers use the static methods only.
   */
  private JiraURIParser() {}

}
