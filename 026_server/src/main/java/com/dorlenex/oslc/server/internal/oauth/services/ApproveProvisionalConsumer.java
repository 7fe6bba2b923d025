/*
 * Applies an administrator's decision on an OAuth consumer. When approve is set, a provisional
 * consumer becomes non-provisional, takes the trusted flag and, optionally, a new name. When
 * approve is not set, the consumer is deleted. call runs the XSRF check and requires a consumer
 * key. It then makes sure the caller is an administrator, authenticating first if needed, and
 * hands the consumer store from OAuthServer to approveOrReject. Each stored change or deletion is
 * recorded in AuditStore. Other failures become plain-text 400 or 500 responses, while
 * WebApplicationException propagates.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.internal.security.XSRFPrevent;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;

/**
 * Service that approves a provisional OAuth consumer, optionally assigning it a name, or rejects it.
 */
public class ApproveProvisionalConsumer implements Callable<Response> {

	private final HttpServletRequest httpRequest;
	private final HttpServletResponse httpResponse;
	private final String consumerName;
	private final String consumerKey;
	private final boolean trusted;
	private final boolean approve;

	public ApproveProvisionalConsumer(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String consumerName, String consumerKey, boolean trusted, boolean approve) {
		this.httpRequest = httpRequest;
		this.httpResponse = httpResponse;
		this.consumerName = consumerName;
		this.consumerKey = consumerKey;
		this.trusted = trusted;
		this.approve = approve;
	}

	@Override
	public Response call() throws IOException, ServletException {
		// Runs before the consumer key is checked or the user is authenticated.
		XSRFPrevent.check(httpRequest);
		if (Strings.isEmpty(consumerKey)) {
			return OAuthUtils.respondWithPlainTextError(Status.BAD_REQUEST, "Required consumer key parameter was missing on the request.");
		}

		try {
			// ensure the user is an authenticated administrator
			if (!OAuthServer.getInstance().getApplication().isAdminSession(httpRequest)) {
				// authenticate the user if not already authenticated & keep track of the authentication response if it is not OK
				if (!OAuthServer.getInstance().getApplication().isAuthenticated(httpRequest)) {
					// Any authentication outcome other than 200 is returned unchanged to the
					// client, and nothing is approved.
					Response response = OAuthUtils.checkAuthentication(httpRequest, httpResponse);
					if (response.getStatus() != Status.OK.getStatusCode()) {
						return response;
					}
				}
				
				// Reached only by sessions that are not admin sessions, once they are
				// authenticated; admin sessions skip this check.
				OAuthServer.getInstance().validateAdministratorAccess(httpRequest);
			}
		} catch (WebApplicationException e) {
			// WebApplicationException is itself a RuntimeException, so it is rethrown first to
			// keep its own status instead of being turned into a 500 by the next clause.
			throw e;
		} catch (RuntimeException e) {
			return OAuthUtils.respondWithPlainTextError(Status.INTERNAL_SERVER_ERROR, "An error occurred while approving the OAuth connection", e);
		}

		try {
			ConsumerStore store = OAuthServer.getInstance().getConsumerStore();
			return approveOrReject(store);
		} catch (WebApplicationException e) {
			throw e;
		} catch (ConsumerStoreException | RuntimeException e) {
			return OAuthUtils.respondWithPlainTextError(Status.INTERNAL_SERVER_ERROR, "Failed to update the consumer key: " + consumerKey, e);
		}
	}

	private Response approveOrReject(ConsumerStore store) throws ConsumerStoreException {
		LyoOAuthConsumer consumer = store.getConsumer(consumerKey);
		// An unknown key yields 400 rather than 404.
		if (consumer == null) {
			return OAuthUtils.respondWithPlainTextError(Status.BAD_REQUEST, "The consumer does not exist: " + consumerKey);
		}
		
		if(approve) {
			// Approving a consumer that is no longer provisional changes nothing, writes no audit
			// event and still answers 204.
			if (consumer.isProvisional()) {
				// The copy is taken before any setter runs so that the audit event can compare the
				// old name, trust and provisional values with the new ones.
				LyoOAuthConsumer oldLyoConsumer = OAuthUtils.copyConsumer(consumer);
				
				if (Strings.nonEmpty(consumerName)) {
					consumer.setName(consumerName);
				}
				consumer.setTrusted(trusted);
				consumer.setProvisional(false);
	
				// The update happens before the audit record; if it throws, no event is stored and
				// call answers 500.
				store.updateConsumer(consumer);
				
				AuditStore.getInstance().store(AuditEvents.consumerChanged(oldLyoConsumer, consumer));
			}
		}
		else {
			// Rejection removes the consumer whether or not it is still provisional.
			store.removeConsumer(consumerKey);
			
			AuditStore.getInstance().store(AuditEvents.consumerDeleted(consumer));
		}
		
		return Response.noContent().build();
	}

}
