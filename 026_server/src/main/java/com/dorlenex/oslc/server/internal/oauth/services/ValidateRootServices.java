/*
 * Fetches a remote root services document from a given URI and checks it before returning it,
 * running as a WebAppResourceRequest. call rejects a null result and a document whose about URI
 * differs from the requested one. Client authentication failures and HTTP 403, 404 and 410
 * responses are each mapped to a specific OslcError thrown through OslcResponses; any other web
 * error is rethrown unchanged. The private builders pair a localized message with a description
 * and class the error either as a server error or as a bad request.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.client.ClientAuthenticationException;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.GetRootServices;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;
import com.dorlenex.solstice.core.util.NLS;

import java.net.HttpURLConnection;
import java.net.URI;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidateRootServices extends WebAppResourceRequest<RootServices> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ValidateRootServices.class);

	private final URI uri;

	public ValidateRootServices(HttpServletRequest request, URI location) {
		super(request);
		this.uri = location;
	}

	@Override
	protected RootServices call(OslcClient client) {
		try {
			RootServices rootServices = new GetRootServices<>(this.uri, RootServices.class).call();
			// A null document is reported as invalid content, with the requested URI in the
			// message.
			if (rootServices == null) {
				OslcError error = createInvalidContentError();
				throw OslcResponses.of(error, LOGGER).buildException();
			} else if ((rootServices.getAbout() != null) && !rootServices.getAbout().equals(this.uri)) {
				OslcError error = createLocationMismatchError(rootServices.getAbout());
				throw OslcResponses.of(error, LOGGER).buildException();
			}
			return rootServices;
		} catch (ClientAuthenticationException authentication) {
			OslcError error = createNotAuthenticatedError();
			throw OslcResponses.of(error, LOGGER).buildException();
		} catch (ClientWebException webError) {
			switch (webError.getResponse().getStatusCode()) {
				case HttpURLConnection.HTTP_FORBIDDEN:
					OslcError error = createForbiddenError(webError);
					throw OslcResponses.of(error, LOGGER).buildException();
				case HttpURLConnection.HTTP_NOT_FOUND:
				case HttpURLConnection.HTTP_GONE:
					// The variable declared in the 403 case is reused here, since all cases of a
					// switch share one scope.
					error = createNotFoundError(webError);
					throw OslcResponses.of(error, LOGGER).buildException();
				default:
					// Any status other than 403, 404 or 410 propagates as the original
					// ClientWebException.
					throw webError;
			}
		}
	}

	private OslcError createNotAuthenticatedError() {
		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.ValidateRootServices_ROOT_SERVICES_NOT_AUTHENTICATED;
		String message = NLS.bind(messages.ValidateRootServices_ROOT_SERVICES_NOT_AUTHENTICATED, this.uri);
		String description = messages.ValidateRootServices_ROOT_SERVICES_NOT_AUTHENTICATED_DESCRIPTION;
		// Classed as a server error, like the forbidden and location mismatch cases, while
		// not-found and invalid content are bad requests.
		return OslcErrors.serverError(errorId, message).description(description).build();
	}

	private OslcError createForbiddenError(ClientWebException webError) {
		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.ValidateRootServices_ROOT_SERVICES_FORBIDDEN;
		String message = messages.ValidateRootServices_ROOT_SERVICES_FORBIDDEN;
		String description = messages.ValidateRootServices_ROOT_SERVICES_FORBIDDEN_DESCRIPTION;
		// remoteError attaches the remote server's failure to the error, as the not-found error
		// does too.
		return OslcErrors.serverError(errorId, message).description(description).remoteError(webError).build();
	}

	private OslcError createNotFoundError(ClientWebException webError) {
		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.ValidateRootServices_ROOT_SERVICES_NOT_FOUND;
		String message = messages.ValidateRootServices_ROOT_SERVICES_NOT_FOUND;
		String description = messages.ValidateRootServices_ROOT_SERVICES_NOT_FOUND_DESCRIPTION;
		return OslcErrors.badRequest(errorId, message).description(description).remoteError(webError).build();
	}

	private OslcError createInvalidContentError() {
		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.ValidateRootServices_ROOT_SERVICES_INVALID;
		String message = NLS.bind(messages.ValidateRootServices_ROOT_SERVICES_INVALID, this.uri);
		String description = messages.ValidateRootServices_ROOT_SERVICES_INVALID_DESCRIPTION;
		return OslcErrors.badRequest(errorId, message).description(description).build();
	}

	private OslcError createLocationMismatchError(URI responseUri) {
		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.ValidateRootServices_LOCATION_MISMATCH;
		// The requested URI is bound first and the URI reported by the document second.
		String message = NLS.bind(messages.ValidateRootServices_LOCATION_MISMATCH, this.uri, responseUri);
		String description = messages.ValidateRootServices_LOCATION_MISMATCH_DESCRIPTION;
		return OslcErrors.serverError(errorId, message).description(description).build();
	}

}
