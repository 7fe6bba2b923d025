/*
 * Lets requests through unchanged when the registered LicenseConfigurator accepts the license, and
 * blocks them otherwise. A failed check becomes a forbidden OSLC error, which is logged and
 * answered according to the request's accepted type. The answer is plain text, an OSLC
 * serialization in the accepted media type, or, for HTML and other types, a GET sent on down the
 * chain. In that last case the error message is stored as a request attribute that getLicenseError
 * reads back.
 */
package com.dorlenex.oslc.server.security.services;

import com.dorlenex.licensing.ActivationException;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.util.OslcErrorAcceptType;
import com.dorlenex.oslc.server.internal.util.OslcErrorResponseWriter;
import com.dorlenex.oslc.server.services.HttpFilter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseFilter extends HttpFilter {

  private static final String LICENSE_FILTER_MESSAGE_ATTRIBUTE = "com.dorlenex.oslc.server.security.services.LicenseFilter_message";

  private static final Logger LOGGER = LoggerFactory.getLogger(LicenseFilter.class);

  @Override
  protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
    try {
      // When no configurator is registered, getInstance throws its own exception rather than an
      // ActivationException, so that case is not caught here.
      LicenseConfigurator.getInstance().validateAccess(request);
    } catch (ActivationException e) {
      OslcError error = OslcErrors.forbidden(Errors.LicenseFilter_ERROR_INCORRECT_LICENSE, e.getMessage()).build();
      handleLicenseException(request, response, chain, error);
      // Returning here keeps the original request from reaching the chain; only the error handling
      // may pass a request on.
      return;
    }
    chain.doFilter(request, response);
  }

  /**
   * Returns empty unless this filter stored a license error on this request before forwarding it.
   */
  public static Optional<String> getLicenseError(HttpServletRequest request) {
    String error = (String) request.getAttribute(LICENSE_FILTER_MESSAGE_ATTRIBUTE);
    return Optional.ofNullable(error);
  }

  protected void handleLicenseException(HttpServletRequest request, HttpServletResponse response, FilterChain chain, OslcError error) throws IOException, ServletException {
    LOGGER.error(error.getMessage());
    OslcErrorAcceptType accept = OslcErrorAcceptType.of(request);
    OslcWebApplicationException webappException = (OslcWebApplicationException) OslcResponses.of(error, LOGGER).buildException();
    // Any accept type not listed falls through to default, and nothing is written to the response.
    switch (accept) {
    case UNDEFINED:
      new OslcErrorResponseWriter(webappException, response).writePlainText();
      break;
    case TEXT_HTML:
    case OTHER:
      handleLicenseExceptionChain(request, response, chain, error);
      break;
    case APPLICATION_JSON:
    case APPLICATION_JSON_LD:
    case TEXT_XML:
    case APPLICATION_XML:
    case APPLICATION_RDF_XML:
    case TEXT_TURTLE:
    case APPLICATION_X_OSLC_COMPACT_JSON:
    case APPLICATION_X_OSLC_COMPACT_XML:
      new OslcErrorResponseWriter(webappException, response).writeOslcStream(accept.getMediaType());
      break;
    default:
      break;
    }
  }

  private void handleLicenseExceptionChain(HttpServletRequest request, HttpServletResponse response, FilterChain chain, OslcError error) throws IOException, ServletException {
    request.setAttribute(LICENSE_FILTER_MESSAGE_ATTRIBUTE, error.getMessage());
    // Rebuilds the request with method GET before continuing, so a request such as a POST travels
    // on as a GET that carries the license error attribute.
    chain.doFilter(OslcRequests.of(request).wrapper().method("GET").build(), response);
  }

}
