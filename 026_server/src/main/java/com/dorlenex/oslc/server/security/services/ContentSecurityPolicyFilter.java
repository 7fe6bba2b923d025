/*
 * Adds a Content-Security-Policy header to responses before passing the request down the chain.
 * The per-request SecurityFilterConfiguration decides which directives to write: the friends list
 * feeds child-src, the whitelist feeds frame-ancestors, and each directive also allows 'self'.
 */
package com.dorlenex.oslc.server.security.services;

import com.dorlenex.oslc.server.internal.security.SecurityFilterConfiguration;
import com.dorlenex.oslc.server.services.HttpFilter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.util.Collection;

public class ContentSecurityPolicyFilter extends HttpFilter {

  private static final String HEADER_CONTENT_SECURITY_POLICY = "Content-Security-Policy";

  private static final String CSP_FRAME_ANCESTORS = "frame-ancestors";
  private static final String CSP_CHILD_SRC = "child-src";

  @Override
  protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
    // The header is added before chain.doFilter, so it is already set before downstream code can
    // commit the response.
    addContentSecurityPolicy(request, response);
    chain.doFilter(request, response);
  }

  private void addContentSecurityPolicy(HttpServletRequest request, HttpServletResponse response) {
    SecurityFilterConfiguration configuration = SecurityFilterConfiguration.getInstance(request);
    // When both switches are off, no header is added at all, rather than an empty policy.
    if (configuration.isFrameAncestors() || configuration.isChildSrc()) {
      String policy = getContentSecurityPolicy(configuration);
      response.addHeader(HEADER_CONTENT_SECURITY_POLICY, policy);
    }
  }

  private String getContentSecurityPolicy(SecurityFilterConfiguration configuration) {
    StringBuilder builder = new StringBuilder();

    if (configuration.isChildSrc()) {
      appendServerList(CSP_CHILD_SRC, configuration.getFriends(), builder);
    }
    if (configuration.isFrameAncestors()) {
      // The separator is written only when child-src came first. For example, friends A and
      // whitelist B with both switches on give "child-src A 'self'; frame-ancestors B 'self'".
      if (builder.length() != 0) {
        builder.append("; ");
      }
      appendServerList(CSP_FRAME_ANCESTORS, configuration.getWhitelist(), builder);
    }

    return builder.toString();
  }

  /**
   * An empty collection still produces the directive with only 'self', such as "frame-ancestors
   * 'self'".
   */
  private void appendServerList(String attributeName, Collection<URI> whitelist, StringBuilder builder) {
    builder.append(attributeName);
    for (URI server : whitelist) {
      builder.append(' ');
      builder.append(server);
    }
    builder.append(" 'self'");
  }

}
