/*
 * Base class for requests this server makes to other web applications. The final call() gets an
 * OslcClient, either from a factory given at construction or from OAuthServer for the incoming
 * servlet request, and hands it to the subclass's call(OslcClient). Every failure is turned into
 * an OSLC error and thrown. Remote HTTP errors are mapped by status code, client runtime errors
 * are sorted by their root cause (OAuth redirect, OAuth problem, bad URI, network failures,
 * missing friend, authorization loop), WebApplicationExceptions pass through unchanged, and
 * anything else becomes a generic error. The static call helpers wrap a lambda in an anonymous
 * subclass and run it at once.
 */
package com.dorlenex.oslc.server.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClientFactory;
import com.dorlenex.oslc.client.oauth.AuthorizationLoopException;
import com.dorlenex.oslc.client.oauth.MissingFriendException;
import com.dorlenex.oslc.client.requests.ResourceRequest;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestContextProvider;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.RedirectOAuthException;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;
import com.dorlenex.solstice.core.util.Throwables;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import net.oauth.OAuthException;
import net.oauth.OAuthProblemException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class for getting resources from another web application.
 *
 * @param <T> the type of resource to fetch
 */
public abstract class WebAppResourceRequest<T> implements ResourceRequest<T> {

	private static final Logger LOGGER = LoggerFactory.getLogger(WebAppResourceRequest.class);

	/**
	 * OAuth problem codes after which the forbidden error also carries an administrator note; they
	 * are matched exactly against OAuthProblemException.getProblem().
	 */
	private static final Set<String> OAUTH_ADMINISTRATOR_PROBLEM = new HashSet<>(Arrays.asList("version_rejected",
			"timestamp_refused", "nonce_used", "invalid_consumer_key", "consumer_key_refused", "consumer_key_rejected",
			"signature_invalid"));

	/**
	 * The incoming request. It is null when the factory constructor finds no request on the
	 * thread; it decides both the client factory lookup and whether an OAuth redirect is sent as a
	 * 307 or a 401.
	 */
	private final HttpServletRequest request;
	/**
	 * Null when the object is built from a request; call() then asks OAuthServer for a factory on
	 * each call.
	 */
	private final OslcClientFactory clientFactory;

	/**
	 * Runs the function with a client for the given request and returns its result; any failure is
	 * translated exactly as in call().
	 */
	public static <T> T call(HttpServletRequest request, Function<OslcClient, T> function) {
		Objects.requireNonNull(function, "Function must not be null");
		return new WebAppResourceRequest<T>(request) {
			@Override
			protected T call(OslcClient client) {
				return function.apply(client);
			}
		}.call();
	}

	/**
	 * Runs a lambda with a client of the given factory rather than one made for the incoming
	 * request, with the same error translation.
	 */
	public static <T> T call(OslcClientFactory clientFactory, Function<OslcClient, T> function) {
		Objects.requireNonNull(function, "Function must not be null");
		return new WebAppResourceRequest<T>(clientFactory) {
			@Override
			protected T call(OslcClient client) {
				return function.apply(client);
			}
		}.call();
	}

	protected WebAppResourceRequest(HttpServletRequest request) {
		Objects.requireNonNull(request, "Request must not be null");
		this.request = request;
		this.clientFactory = null;
	}

	/**
	 * Uses clients of the given factory. The request of the current thread, if any, decides how an
	 * OAuth authorization is answered (redirect for HTML pages).
	 */
	protected WebAppResourceRequest(OslcClientFactory clientFactory) {
		Objects.requireNonNull(clientFactory, "Client factory must not be null");
		// With no request bound to the current thread this stays null, and
		// getOAuthRedirectResponse then always answers with the 401 form.
		this.request = RequestContextProvider.getThreadRequest().orElse(null);
		this.clientFactory = clientFactory;
	}

	@Override
	public final T call() {
		try {
			// An explicit factory takes precedence; otherwise the factory comes from OAuthServer
			// for the stored request.
			OslcClientFactory factory = (this.clientFactory != null) ? this.clientFactory : OAuthServer.getInstance().getClientFactory(request);
			OslcClient client = factory.create();
			return call(client);

		} catch (ClientWebException e) {
			// web error
			OslcError error = createOslcError(e);
			OslcResponses.OslcResponseBuilder builder = OslcResponses.of(error, LOGGER);
			// Keeps the remote 401 OAuth headers on the error, so the caller's client can start
			// the OAuth dance itself.
			transferHeaders(e.getResponse(), builder);
			throw builder.buildException();

		} catch (ClientRuntimeException e) {
			// The checks below test the innermost cause and run in order; the first match wins, so
			// a RedirectOAuthException is handled before the generic OAuthException branch.
			Throwable cause = Throwables.getRootCause(e);

			// OAuth redirection case
			if (cause instanceof RedirectOAuthException) {
				RedirectOAuthException redirectOAuthException = (RedirectOAuthException) cause;
				Response response = getOAuthRedirectResponse(redirectOAuthException);
				// Throws a ready-made response (a 307 or a 401) instead of an OSLC error body.
				throw new OslcWebApplicationException(response);
			}

			// OAuth generic error case
			if (cause instanceof OAuthException) {
				OslcError error = createOslcError((OAuthException) cause);
				throw OslcResponses.of(error, LOGGER).buildException();
			}

			// invalid URI case
			if (cause instanceof URISyntaxException) {
				// A malformed URI is reported as a bad request, with the cause's text in the
				// message.
				OslcError error = OslcErrors.badRequest(Errors.WebAppResourceRequest_CLIENT_BAD_REQUEST, cause.toString()).cause(e).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}

			// error occurred while calling a web application (remote application)
			if (cause instanceof UnknownHostException) {
				OslcError error = createOslcError((UnknownHostException) cause);
				throw OslcResponses.of(error, LOGGER).buildException();
			}

			if (cause instanceof NoRouteToHostException) {
				OslcError error = createOslcError((NoRouteToHostException) cause);
				throw OslcResponses.of(error, LOGGER).buildException();
			}

			if (cause instanceof ConnectException) {
				OslcError error = createOslcError((ConnectException) cause);
				throw OslcResponses.of(error, LOGGER).buildException();
			}

			if (cause instanceof SocketTimeoutException) {
				OslcError error = createOslcError((SocketTimeoutException) cause);
				throw OslcResponses.of(error, LOGGER).buildException();
			}

			// errors occurred while calling a web application
			if (cause instanceof MissingFriendException) {
				OslcError error = createOslcError((MissingFriendException) cause);
				throw OslcResponses.of(error, LOGGER).buildException();
			}

			if (cause instanceof AuthorizationLoopException) {
				OslcError error = createOslcError((AuthorizationLoopException) cause);
				throw OslcResponses.of(error, LOGGER).buildException();
			}

			String message = "An error occurred while requesting a resource on the remote application";
			// The wrapper's message is used only when it does not already contain the root cause's
			// text. For example, message "java.io.EOFException: eof" with root cause toString
			// "java.io.EOFException: eof" keeps the generic sentence, while "read failed" replaces
			// it.
			if (!e.getMessage().contains(cause.toString())) {
				// use it if message is unknown to avoid duplicate.
				message = e.getMessage();
			}
			OslcError error = OslcErrors.serverError(Errors.WebAppResourceRequest_CLIENT_GENERIC_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();

		} catch (WebApplicationException e) {

			// already handled case
			throw e;

		} catch (Exception e) {
			// Matching by class name needs no Jena class at compile time, and it matches only that
			// exact class, not its subclasses.
			if ("org.apache.jena.riot.RiotException".equals(e.getClass().getName())) {
				// invalid RDF case
				String message = NLS.bind(Messages.getInstance().WebAppResourceRequest_NOT_AN_RDF_RESOURCE);
				OslcError error = OslcErrors.badRequest(Errors.WebAppResourceRequest_NOT_AN_RDF_RESOURCE, message).cause(e).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}

			String message = "An error occurred while requesting a resource on the remote application";
			OslcError error = OslcErrors.serverError(Errors.WebAppResourceRequest_GENERIC_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Call this method with the appropriate client to get the resource.
	 *
	 * @param client the client to use
	 * @return the resource
	 */
	protected abstract T call(OslcClient client);

	/**
	 * Only a remote 401 carries headers forward, namely the two OAuth headers, so that the caller
	 * can start the OAuth dance automatically.
	 */
	private void transferHeaders(ClientResponse response, OslcResponses.OslcResponseBuilder builder) {

		if (Response.Status.UNAUTHORIZED.getStatusCode() == response.getStatusCode()) {

			// OAuth case: copy OAuth headers to auto-start the OAuth dance
			transferHeader(response, builder, "X-com-dorlenex-oauth-dance-auto-start");
			transferHeader(response, builder, "X-com-dorlenex-oauth-two-legged-authenticate");
		}
	}

	/**
	 * Copies only the first value of the header, and only when the remote response has it.
	 */
	private void transferHeader(ClientResponse response, OslcResponses.OslcResponseBuilder builder, String headerName) {
		String value = response.getHeaders().getFirst(headerName);
		if (value != null) {
			builder.header(headerName, value);
		}
	}

	/**
	 * Chooses between a browser redirect and a 401 that tells a script client where to go to
	 * authorize the app.
	 */
	private Response getOAuthRedirectResponse(RedirectOAuthException redirectOAuthException) {
		Response response = null;
		URI location = redirectOAuthException.getLocation();

		// returns an HTTP redirect if the request is for an HTML page, otherwise
		// creates an HTTP 401 which when properly handled by the client, will automatically
		// redirect the user to the specified location in order to authorize the app
		if ((request != null) && OslcRequests.of(request).isAccepted(MediaType.TEXT_HTML_TYPE)) {
			response = Response.temporaryRedirect(location).build();
		} else {
			String headerName = "X-com-dorlenex-oauth-redirect-location";

			// in the context of a downstream request, use a more specific header
			if (redirectOAuthException.isDownstream()) {
				headerName = "X-com-dorlenex-oauth-downstream-redirect-location";
			}
			response = Response.status(Response.Status.UNAUTHORIZED)
					.header(headerName, location)
					.header("X-jazz-web-oauth-url", location)
					.header("WWW-Authenticate", "DownstreamAuth")
					.build();
		}
		return response;
	}

	/**
	 * Every OAuthException becomes a 403. For example, problem "nonce_used" is in the set and gets
	 * the administrator description, while a problem code outside the set yields only the message
	 * and the cause.
	 */
	private OslcError createOslcError(OAuthException cause) {
		OslcErrors.ErrorId errorId = Errors.WebAppResourceRequest_CLIENT_FORBIDDEN;
		String message = cause.getMessage();
		OslcErrors.OslcErrorBuilder builder = OslcErrors.forbidden(errorId, message);
		if (cause instanceof OAuthProblemException && OAUTH_ADMINISTRATOR_PROBLEM.contains(((OAuthProblemException) cause).getProblem())) {
			// add notes related to administrator
			String description = Messages.getInstance().WebAppResourceRequest_CLIENT_FORBIDDEN_DESCRIPTION;
			builder.description(description);
		}
		return builder.cause(cause).build();
	}

	private OslcError createOslcError(UnknownHostException cause) {
		// An empty or missing exception message, which would normally name the host, is shown as
		// "<unknown>".
		String host = Strings.isEmpty(cause.getMessage()) ? "<unknown>" : cause.getMessage();

		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.WebAppResourceRequest_UNKNOWN_HOST;
		String message = NLS.bind(messages.WebAppResourceRequest_UNKNOWN_HOST, host);
		String description = messages.WebAppResourceRequest_UNKNOWN_HOST_DESCRIPTION;

		return OslcErrors.serverError(errorId, message).description(description).build();
	}

	private OslcError createOslcError(NoRouteToHostException cause) {
		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.WebAppResourceRequest_NO_ROUTE_TO_HOST;
		// The exception's message is bound into the text without a null check, unlike the
		// unknown-host case.
		String message = NLS.bind(messages.WebAppResourceRequest_NO_ROUTE_TO_HOST, cause.getMessage());
		String description = messages.WebAppResourceRequest_NO_ROUTE_TO_HOST_DESCRIPTION;
		return OslcErrors.serverError(errorId, message).description(description).build();
	}

	private OslcError createOslcError(ConnectException cause) {
		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.WebAppResourceRequest_CONNECT_EXCEPTION;
		String message = messages.WebAppResourceRequest_CONNECT_EXCEPTION;
		// The exception's message is appended in parentheses when present; for example,
		// "Connection refused" gives "<connect text> (Connection refused)".
		if (Strings.nonEmpty(cause.getMessage())) {
			message += " (" + cause.getMessage() + ")";
		}
		String description = messages.WebAppResourceRequest_CONNECT_EXCEPTION_DESCRIPTION;
		return OslcErrors.serverError(errorId, message).description(description).build();
	}

	private OslcError createOslcError(SocketTimeoutException cause) {
		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.WebAppResourceRequest_REQUEST_TIMEOUT;
		String message = NLS.bind(messages.WebAppResourceRequest_REQUEST_TIMEOUT);
		String description = messages.WebAppResourceRequest_REQUEST_TIMEOUT_DESCRIPTION;
		// Among the network error builders in this class, only this one attaches the exception as
		// the cause.
		return OslcErrors.serverError(errorId, message).description(description).cause(cause).build();
	}

	private OslcError createOslcError(MissingFriendException cause) {
		// The message names the context URI of the resource that could not be reached, not the
		// full resource URI.
		URI context = Uris.getContext(cause.getResource());
		
		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.WebAppResourceRequest_MISSING_FRIEND;
		String message = NLS.bind(messages.WebAppResourceRequest_MISSING_FRIEND, context);
		String description = messages.WebAppResourceRequest_MISSING_FRIEND_DESCRIPTION;
		return OslcErrors.serverError(errorId, message).description(description).build();
	}

	private OslcError createOslcError(AuthorizationLoopException cause) {
		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.WebAppResourceRequest_AUTHORIZATION_LOOP;
		String message = messages.WebAppResourceRequest_AUTHORIZATION_LOOP;
		String description = messages.WebAppResourceRequest_AUTHORIZATION_LOOP_DESCRIPTION;
		return OslcErrors.serverError(errorId, message).description(description).build();
	}

	/**
	 * Keeps the remote status code and attaches the remote error, choosing the message id by
	 * status. For example, a remote 410 gets the not-found id but is still sent as 410, and a 500
	 * takes the generic branch.
	 */
	private OslcError createOslcError(ClientWebException e) {
		int status = e.getResponse().getStatusCode();
		OslcErrors.ErrorId errorId;
		String message;

		Messages messages = Messages.getInstance();
		switch (status) {
		case 401:
			// A 401 that carries the two-legged header gets its own message; any other 401 falls
			// through to the plain unauthorized id.
			if (e.getResponse().getHeaders().containsKey("X-com-dorlenex-oauth-two-legged-authenticate")) {
				// 2-legged OAuth case
				errorId = Errors.WebAppResourceRequest_CLIENT_WEB_UNAUTHORIZED_TWO_LEGGED;
				message = messages.WebAppResourceRequest_CLIENT_WEB_UNAUTHORIZED_TWO_LEGGED;
				break;
			}
			errorId = Errors.WebAppResourceRequest_CLIENT_WEB_UNAUTHORIZED;
			message = messages.WebAppResourceRequest_CLIENT_WEB_UNAUTHORIZED;
			break;

		case 403:
			errorId = Errors.WebAppResourceRequest_CLIENT_WEB_FORBIDDEN;
			message = messages.WebAppResourceRequest_CLIENT_WEB_FORBIDDEN;
			break;

		case 404:
		case 410:
			errorId = Errors.WebAppResourceRequest_CLIENT_WEB_NOT_FOUND;
			message = messages.WebAppResourceRequest_CLIENT_WEB_NOT_FOUND;
			break;

		case 406:
			errorId = Errors.WebAppResourceRequest_CLIENT_WEB_NOT_ACCEPTABLE;
			message = messages.WebAppResourceRequest_CLIENT_WEB_NOT_ACCEPTABLE;
			break;

		default:
			// generic cases
			errorId = Errors.WebAppResourceRequest_CLIENT_WEB_GENERIC_ERROR;
			message = messages.WebAppResourceRequest_CLIENT_WEB_GENERIC_ERROR;
			break;
		}
		return OslcErrors.status(status, errorId, message).remoteError(e).build();
	}
}
