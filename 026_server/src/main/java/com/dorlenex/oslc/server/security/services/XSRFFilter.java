package com.dorlenex.oslc.server.security.services;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.services.HttpFilter;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides CSRF (Cross-Site Request Forgery) protection for servlets. This filter validates that the
 * request source is safe for a POST request. Specifically, those requests must not utilize
 * the hosted client's cookies and have a valid URL as the Referer header referencing the same source.
 */
public class XSRFFilter extends HttpFilter {

  private static final Logger LOGGER = LoggerFactory.getLogger(XSRFFilter.class);

  private static final String XSRF_TOKEN_HEADER = "X-XSRF-TOKEN";

  private static final String[] XSRF_PREVENT_HEADERS = {
      XSRF_TOKEN_HEADER,
      "OSLC-Core-Version" // prevents OSLC REST clients from getting XSRF errors on non-browser environment
  };

  /**
   * @see HttpFilter#doFilter(HttpServletRequest, HttpServletResponse, FilterChain)
   */
  @Override
  protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
      throws IOException, ServletException {

    // verifyXsrf throws when the request is rejected, so the chain below runs only for requests
    // that pass.
    verifyXsrf(request);

    chain.doFilter(request, response);
  }

  /**
   * Verifies that the request source is safe for a POST request.
   * <ul>
   * <li>This includes verifying the request does not utilize the hosted client's cookies and
   * has a valid URL as the Referer header referencing the same source.</li>
   * <li>The request is considered safe when: the HTTP method is not POST, the Authorization header is present, no
   * Cookie header is present, one of the XSRF prevention headers is present, or the Referer header references
   * a valid URL matching the current request's server.</li>
   * </ul>
   */
  private void verifyXsrf(HttpServletRequest request) {
    // validate HTTP method
    String httpMethod = request.getMethod();
    // The method match ignores case, and every method other than POST passes without any further
    // check.
    if (!"POST".equalsIgnoreCase(httpMethod)) {
      LOGGER.trace("No XSRF on {} requests", httpMethod);
      return;
    }

    // when session cookies are absent
    if (Strings.isEmpty(request.getHeader("Cookie"))) {
      // Without a Cookie header the request carries no session, so there is nothing for a
      // cross-site page to ride on.
      LOGGER.trace("No XSRF when session cookies are absent");
      return;
    }

    // when using authentication headers
    if (Strings.nonEmpty(request.getHeader("Authorization"))) {
      LOGGER.trace("No XSRF when Authorization header is present");
      return;
    }

    // prevents CORS request from specific headers
    for (String headerName : XSRF_PREVENT_HEADERS) {
      // Presence alone is enough here: unlike the Cookie and Authorization checks, a header with
      // an empty value still lets the request through.
      if (request.getHeader(headerName) != null) {
        LOGGER.trace("No XSRF when {} header is present", headerName);
        return;
      }
    }

    // verifies referer
    String referer = request.getHeader("Referer");
    if (Strings.nonEmpty(referer)) {
      try {
        URI refererURI = new URI(referer);
        // The request passes only if the Referer parses and points at this server; a malformed or
        // foreign Referer falls through to the forbidden error below.
        if (Uris.isLocalResource(request, refererURI)) {
          LOGGER.trace("No XSRF when request originates from same server");
          return;
        }
      } catch (URISyntaxException e) {
        // error reported at bottom
        LOGGER.error("Referer header format is incorrect: {}", referer);
      }
    }

    // throw an error
    String message = "The request was blocked for security reasons. Please reload the page and try again. If the problem persists, please reach out to your IT team for escalation.";
    OslcError error = OslcErrors.forbidden(Errors.XSRFFilter_INVALID_REQUEST, message).build();
    // Each earlier check returns on success, so reaching this line means every exemption failed.
    throw OslcResponses.of(error, LOGGER).buildException();
  }
}
