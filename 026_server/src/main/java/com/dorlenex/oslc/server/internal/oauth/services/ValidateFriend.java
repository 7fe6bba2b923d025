/*
 * Validates the given Friend against a root services document, running as a WebAppResourceRequest
 * that receives an OslcClient. call first checks the friend's OAuth settings through
 * OAuthStore.validate, then, only when the request has a non-empty "publisher" parameter, fetches
 * the publisher named by the root services and compares its identifier. OAuth problems, a missing
 * publisher link and an identifier mismatch are each turned into an OslcError and thrown through
 * OslcResponses; I/O, URI syntax and other OAuth failures are wrapped in ClientRuntimeException.
 * Nothing is returned on success.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.oauth.OAuthStore;
import com.dorlenex.oslc.client.requests.GetPublisher;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import jakarta.servlet.http.HttpServletRequest;

import net.oauth.OAuthException;
import net.oauth.OAuthProblemException;

import org.eclipse.lyo.oslc4j.core.model.Publisher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidateFriend extends WebAppResourceRequest<Void> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ValidateFriend.class);

	private final HttpServletRequest request;
	private final RootServices rootServices;
	private final Friend friend;

	public ValidateFriend(HttpServletRequest request, RootServices rootServices, Friend friend) {
		super(request);
		this.request = request;
		this.rootServices = rootServices;
		this.friend = friend;
	}

	@Override
	protected Void call(OslcClient client) {
		// The friend check runs first, so an invalid friend fails before any publisher document is
		// fetched.
		validateFriend();
		String publisherIdentifier = this.request.getParameter("publisher");
		if (Strings.nonEmpty(publisherIdentifier)) {
			validatePublisher(publisherIdentifier);
		}
		return null;
	}

	private void validateFriend() {
		try {
			OAuthStore.validate(this.friend, this.rootServices);
		} catch (OAuthProblemException oauthError) {
			// log and return both error code and error data
			OslcError error = createOAuthError(oauthError);
			throw OslcResponses.of(error, LOGGER).buildException();
		} catch (IOException | URISyntaxException | OAuthException error) {
			throw new ClientRuntimeException(error);
		}
	}

	private void validatePublisher(String publisherIdentifier) {
		URI publisherLocation = this.rootServices.getPublisher();
		// Asking for a publisher check when the root services name no publisher is a bad request,
		// not a skipped check.
		if (publisherLocation == null) {
			OslcError error = createMissingPublisherError();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		call(this.request, client -> {
			Publisher publisher = new GetPublisher(publisherLocation).get();
			// equals is called on the requested identifier, so a publisher whose identifier is
			// null counts as a mismatch: requesting "abc" against a null identifier reports actual
			// null, expected "abc".
			if (!publisherIdentifier.equals(publisher.getIdentifier())) {
				OslcError error = createUnexpectedPublisherError(publisherIdentifier, publisher.getIdentifier());
				throw OslcResponses.of(error, LOGGER).buildException();
			}
			return null;
		});
	}

	/**
	 * These problem codes all point to the consumer key or the signature; any other code,
	 * including a null one, falls through to the generic message.
	 */
	private static boolean isInvalidConsumer(OAuthProblemException error) {
		String problem = error.getProblem();
		return "invalid_consumer_key".equals(problem)
				|| "consumer_key_unknown".equals(problem)
				|| "consumer_key_refused".equals(problem)
				|| "consumer_key_rejected".equals(problem)
				|| "signature_invalid".equals(problem);
	}

	private static String getOAuthErrorMessage(OAuthProblemException error, Messages messages) {
		// customize some invalid consumer error (for which a bit more details would help)
		if (isInvalidConsumer(error)) {
			return messages.ValidateFriend_INVALID_CONSUMER;
		} else {
			// For other problems the exception's own message is bound into the generic
			// invalid-friend text.
			return NLS.bind(messages.ValidateFriend_INVALID_FRIEND, error.getMessage());
		}
	}

	private OslcError createOAuthError(OAuthProblemException e) {
		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.ValidateFriend_INVALID_FRIEND;
		String message = getOAuthErrorMessage(e, messages);
		String description = messages.ValidateFriend_INVALID_FRIEND_DESCRIPTION;
		// OAuth failures are classed as server errors, while the two publisher errors below are
		// bad requests.
		return OslcErrors.serverError(errorId, message).description(description).build();
	}

	private OslcError createMissingPublisherError() {
		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.ValidateFriend_PUBLISHER_MISSING;
		String message = messages.ValidateFriend_PUBLISHER_MISSING;
		return OslcErrors.badRequest(errorId, message).build();
	}

	private OslcError createUnexpectedPublisherError(String expectedId, String actualId) {
		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.ValidateFriend_PUBLISHER_MISMATCH;
		// The actual identifier is bound before the expected one, matching the placeholder order
		// of the message.
		String message = NLS.bind(messages.ValidateFriend_PUBLISHER_MISMATCH, actualId, expectedId);
		return OslcErrors.badRequest(errorId, message).build();
	}

}
