package com.dorlenex.oslc.core.internal.provider;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfo;

/**
 * Replaces a missing description or response info URI, or one with no '/' right after its http or https scheme, with
 * the request URL.
 */
public class ResponseInfoURIUpdater {

  private String descriptionURI;
  private String responseInfoURI;

  public ResponseInfoURIUpdater(HttpServletRequest httpServletRequest, String descriptionURI, String responseInfoURI, ResponseInfo<?> responseInfo) {
    this.descriptionURI = descriptionURI;
    this.responseInfoURI = responseInfoURI;
    // Without a ResponseInfo both URIs are kept exactly as given, null included.
    if (responseInfo != null) {
      // only update if invalid AND the response is a ResponseInfo
      if (isInvalidURI(descriptionURI)) {
        this.descriptionURI = fixURI(httpServletRequest);
      }
      if (isInvalidURI(responseInfoURI)) {
        this.responseInfoURI = fixURI(httpServletRequest);
      }
    }
  }

  public String getDescriptionURI() {
    return this.descriptionURI;
  }

  public String getResponseInfoURI() {
    return this.responseInfoURI;
  }

  private boolean isInvalidURI(String uri) {
    // Relative URIs and other schemes are kept; only null or a malformed http/https form is
    // replaced.
    return uri == null || isInvalidURI(uri, "http:") || isInvalidURI(uri, "https:");
  }

  private boolean isInvalidURI(String uri, String scheme) {
    return uri.startsWith(scheme) && uri.charAt(scheme.length()) != '/';
  }

  private String fixURI(HttpServletRequest httpServletRequest) {
    // Per the servlet API, the request URL has no query string.
    return httpServletRequest.getRequestURL().toString();
  }

}
