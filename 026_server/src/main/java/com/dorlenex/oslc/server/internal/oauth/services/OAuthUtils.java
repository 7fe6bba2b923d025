/*
 * Static helpers used by the OAuth 1.0 provider endpoints in this package. They turn token grants,
 * OAuth problems and plain errors into JAX-RS responses, with form-encoded bodies for token and
 * problem replies. They validate signed requests and pick the consumer's protocol version through
 * the shared OAuthConfiguration singleton. They also copy a consumer record. The class keeps no
 * state of its own, so callers may use any method in any order.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.server.oauth.FunctionalUser;
import com.dorlenex.oslc.server.oauth.OAuthApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import net.oauth.OAuth;
import net.oauth.OAuth.Parameter;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.OAuthValidator;

import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;
import org.eclipse.lyo.server.oauth.core.OAuthRequest;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer.OAuthVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuthUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(OAuthUtils.class);

  /**
   * Has the configured application write its unauthorized reply straight onto the servlet
   * response, then mirrors that response's status into a JAX-RS Response so callers can compare it
   * with 200. An OAuthProblemException from either call is logged and becomes a bare 503.
   */
  static Response checkAuthentication(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException, ServletException {

    try {
      OAuthApplication application = (OAuthApplication) OAuthConfiguration.getInstance().getApplication();

      //TODO: how to help prevent this method from writing directly to the response?
      application.sendUnauthorized(httpRequest, httpResponse);

      return Response.status(httpResponse.getStatus()).build();
    }
    catch (OAuthProblemException e) {
      LOGGER.error("An error occurred while checking the OAuth application", e);
      return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();
    }
  }

  /**
   * Chooses OAuth 1.0a only when the token strategy holds a callback for this message's token; a
   * null callback falls back to plain 1.0. The choice is written onto the given consumer, so the
   * caller must pass the same consumer it goes on to use.
   */
  static void computeOAuthVersion(HttpServletRequest httpRequest, OAuthConfiguration config, OAuthMessage oauthMessage, LyoOAuthConsumer consumer) throws OAuthException, IOException {
    if (config.getTokenStrategy().getCallback(httpRequest, oauthMessage.getToken()) == null) {
      consumer.setOAuthVersion(OAuthVersion.OAUTH_1_0);
    }
    else {
      consumer.setOAuthVersion(OAuthVersion.OAUTH_1_0A);
    }
  }

  /**
   * Wraps the servlet request and checks its signature, timestamp and other message rules against
   * the accessor resolved for it. A failed check leaves as an OAuthException to the caller, and
   * the wrapper is returned only when the check passes. A URISyntaxException raised while reading
   * the request is turned into a 500 WebApplicationException.
   */
  static OAuthRequest validateRequest(HttpServletRequest httpRequest) throws OAuthException, IOException {
    try {

      OAuthRequest oAuthRequest = new OAuthRequest(httpRequest);

      OAuthValidator validator = OAuthConfiguration.getInstance().getValidator();
      validator.validateMessage(oAuthRequest.getMessage(), oAuthRequest.getAccessor());

      return oAuthRequest;

    }
    catch (URISyntaxException e) {
      throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * Builds the body of a token endpoint reply. For example, token "t1", secret "s1" and a
   * confirmed callback yield "oauth_token=t1&oauth_token_secret=s1&oauth_callback_confirmed=true".
   * The no-cache header keeps the secret from being served again out of a cache.
   */
  static Response respondWithToken(String token, String tokenSecret, boolean callbackConfirmed) throws IOException {

    List<Parameter> oAuthParameters = OAuth.newList(OAuth.OAUTH_TOKEN, token, OAuth.OAUTH_TOKEN_SECRET, tokenSecret);

    if (callbackConfirmed) {
      oAuthParameters.add(new Parameter(OAuth.OAUTH_CALLBACK_CONFIRMED, Boolean.TRUE.toString()));
    }

    String contentType = OAuth.FORM_ENCODED + ";charset=UTF-8";
    InputStream entity = new ByteArrayInputStream(OAuth.formEncode(oAuthParameters).getBytes(StandardCharsets.UTF_8));
    return Response.ok(entity).type(contentType).header("Cache-Control", "no-cache").build();
  }

  static Response respondWithOAuthProblem(HttpServletRequest httpRequest, OAuthProblemException e) throws IOException {

    try {

      // The status falls back to 403 unless a status is found below.
      int httpStatus = 403;

      // An explicit "HTTP status" parameter on the exception wins; only when it is absent is the
      // problem name looked up in the library's problem-to-code table. If neither gives a value,
      // the 403 stays.
      Object httpStatusParam = e.getParameters().get("HTTP status");
      if (httpStatusParam == null) {
        httpStatusParam = OAuth.Problems.TO_HTTP_CODE.get(e.getProblem());
      }

      if (httpStatusParam != null) {
        httpStatus = Integer.parseInt(httpStatusParam.toString());
      }

      // Uses the problem's parameters as an OAuth message with no method or URL, so the same
      // parameters can feed both the WWW-Authenticate header and the form-encoded body.
      OAuthMessage msg = new OAuthMessage(null, null, e.getParameters().entrySet());

      OAuthConfiguration config = OAuthConfiguration.getInstance();
      String realm = config.getApplication().getRealm(httpRequest);
      String authenticate = msg.getAuthorizationHeader(realm);

      String contentType = OAuth.FORM_ENCODED + ";charset=UTF-8";
      try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
        OAuth.formEncode(msg.getParameters(), os);
        InputStream entity = new ByteArrayInputStream(os.toByteArray());
        return Response.status(httpStatus).entity(entity).type(contentType).header("WWW-Authenticate", authenticate).build();
      }

    }
    catch (OAuthProblemException ex) {
      LOGGER.error("An error occurred while replying with an OAuth exception", ex);
      return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();
    }
  }

  /**
   * Same as the three-argument form, but logs the message with no exception attached.
   */
  static Response respondWithPlainTextError(Status status, String message) {
    return respondWithPlainTextError(status, message, null);
  }

  /**
   * Logs the message together with the exception, when one is given, and returns that same message
   * as the text/plain body under the given status.
   */
  static Response respondWithPlainTextError(Status status, String message, Exception exception) {
    LOGGER.error(message, exception);
    return Response.status(status).type(MediaType.TEXT_PLAIN_TYPE).entity(message).build();
  }

  /**
   * Makes a new consumer with the same key and secret. It then copies the name, the provisional
   * and trusted flags, and the functional-user link from the source, so later changes to the copy
   * leave the original untouched.
   */
  public static LyoOAuthConsumer copyConsumer(LyoOAuthConsumer consumer) {
    LyoOAuthConsumer copy = new LyoOAuthConsumer(consumer.getKey(), consumer.consumerSecret);
    copy.setName(consumer.getName());
    copy.setProvisional(consumer.isProvisional());
    copy.setTrusted(consumer.isTrusted());
    FunctionalUser.set(copy, FunctionalUser.of(consumer));
    return copy;
  }

  private OAuthUtils() {}

}
