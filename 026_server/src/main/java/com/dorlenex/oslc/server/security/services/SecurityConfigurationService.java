/*
 * JAX-RS resource that lets an administrator read and replace the server's security settings at
 * /security/configuration. Both handlers first check administrator access on the current request.
 * The GET handler copies each field of the SecuritySettings singleton into a SecurityConfiguration
 * entity. The PUT handler parses the body into that entity and probes any newly added whitelist
 * URIs. It then writes every field back to SecuritySettings, stores an audit event when values
 * changed, invalidates SecurityFilterConfiguration, and answers with the settings re-read from the
 * store. URI parse failures become bad-request errors, and storage failures become server errors.
 */
package com.dorlenex.oslc.server.security.services;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.internal.security.SecurityFilterConfiguration;
import com.dorlenex.oslc.server.internal.security.SecuritySettings;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.security.model.SecurityConfiguration;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Throwables;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.exception.OslcCoreRelativeURIException;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/security/configuration")
public class SecurityConfigurationService {

	private final static Logger LOGGER = LoggerFactory.getLogger(SecurityConfigurationService.class);

	/**
	 * Injected per request by JAX-RS and used for the access check, body parsing and building
	 * every response.
	 */
	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;

	/**
	 * Delegates to the OAuthServer singleton. Both handlers call it before touching any setting,
	 * so nothing is read or written for a caller it rejects.
	 */
	private void validateAdministratorAccess() {
		OAuthServer.getInstance().validateAdministratorAccess(request);
	}

	@GET
	@Produces({ OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, MediaType.TEXT_XML, OslcMediaType.APPLICATION_JSON, OslcMediaType.APPLICATION_JSON_LD, OslcMediaType.TEXT_TURTLE })
	public Response getSecurityConfiguration() {
		validateAdministratorAccess();
		// A SettingStoreException during this read reaches the caller as the STORE_READ server
		// error thrown by getSecurityConfigurationFromStore.
		SecurityConfiguration configuration = getSecurityConfigurationFromStore();
		return OslcResponses.ok(configuration).build(request, headers);
	}

	@PUT
	@Consumes({ OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, MediaType.TEXT_XML, OslcMediaType.APPLICATION_JSON, OslcMediaType.APPLICATION_JSON_LD, OslcMediaType.TEXT_TURTLE })
	@Produces({ OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, MediaType.TEXT_XML, OslcMediaType.APPLICATION_JSON, OslcMediaType.APPLICATION_JSON_LD, OslcMediaType.TEXT_TURTLE })
	public Response updateSecurityConfiguration() {
		validateAdministratorAccess();
		SecurityConfiguration configuration;
		try {
			// The body is parsed according to the request headers into any of the consumed RDF,
			// XML, JSON or Turtle types.
			configuration = OslcStreams.toEntity(SecurityConfiguration.class, request, headers);
		} catch (WebApplicationException e) {
			// URI problems in the whitelist arrive wrapped, so the root cause is inspected rather
			// than the WebApplicationException itself.
			Throwable cause = Throwables.getRootCause(e);
			// A malformed whitelist entry becomes a bad-request error that carries the parser's
			// message.
			if (cause instanceof URISyntaxException uriSyntaxException) {
				OslcError error = createBadSyntaxForWhitelistError(uriSyntaxException);
				throw OslcResponses.of(error, LOGGER).buildException();
			} else if (cause instanceof OslcCoreRelativeURIException relativeURIException) {
				OslcError error = createRelativeWhitelistError(relativeURIException);
				throw OslcResponses.of(error, LOGGER).buildException();
			}
			// Any other parse failure is rethrown unchanged.
			throw e;
		}

		try {
			// Runs before any setter, so an unreachable new URI rejects the request while the
			// stored settings are still untouched.
			validateWhitelist(configuration);
			SecuritySettings settings = SecuritySettings.getInstance();
			settings.setWhitelist(configuration.getWhitelist());
			settings.setWhitelistFriends(configuration.isWhitelistFriends());
			settings.setFrameAncestors(configuration.isFrameAncestors());
			settings.setChildSrc(configuration.isChildSrc());
			settings.setSameSite(configuration.isSameSite());
			settings.setAdvancedLogin(configuration.isAdvancedLogin());
			settings.setDefaultTrustManager(configuration.isDefaultTrustManager());
			settings.setSharedCookies(configuration.getSharedCookies());

			// The audit event is stored only when it reports changed values. Resubmitting the
			// current configuration therefore writes no audit record.
			AuditEvent event = settings.getAuditEvent();
			if (event.hasChangedValues()) {
				AuditStore.getInstance().store(event);
			}
			// Called only after all eight setters have succeeded, so anything rebuilt from
			// SecuritySettings sees the complete new set of values.
			SecurityFilterConfiguration.invalidate();
		} catch (SettingStoreException e) {
			String message = "An error occurred while updating security settings in storage";
			OslcError error = OslcErrors.serverError(Errors.SecurityConfigurationService_STORE_UPDATE, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		// The reply re-reads the store instead of echoing the request body, so it shows the
		// persisted values and the registered friends.
		return OslcResponses
				.ok(getSecurityConfigurationFromStore())
				.alertSuccess(Messages.getInstance().SecurityConfigurationService_SUCCESS_UPDATE)
				.build(request, headers);
	}

	/**
	 * Only URIs added relative to the stored whitelist are probed. For example, old {a, b} and new
	 * {b, c} leaves {c}, so only c gets a request. Removed entries are never contacted. When
	 * nothing was added, no client is created at all.
	 */
	private void validateWhitelist(SecurityConfiguration configuration) throws SettingStoreException {
		Set<URI> oldWhitelist = new HashSet<>(Arrays.asList(SecuritySettings.getInstance().getWhitelist()));
		Set<URI> newWhitelist = new HashSet<>(Arrays.asList(configuration.getWhitelist()));
		newWhitelist.removeAll(oldWhitelist);

		if (!newWhitelist.isEmpty()) {
			OslcClient client = OslcClients.unauthenticated().create();
			for (URI uri : newWhitelist) {
				try {
					// A HEAD request is sent, and its content is consumed straight away so the
					// response is released.
					ClientResponse response = client.resource(uri).head();
					response.consumeContent();
				} catch (ClientWebException e) {
					// if the URI is reachable but is not returning 2XX, then it is ok
				} catch (ClientRuntimeException e) {
					// if the URI is not reachable, then it is not ok
					OslcError error = createWhitelistNoReachable(uri, e);
					// The first unreachable URI aborts the whole update, and any remaining new
					// URIs are not probed.
					throw OslcResponses.of(error, LOGGER).buildException();
				}
			}
		}
	}

	private OslcError createBadSyntaxForWhitelistError(URISyntaxException cause) {
		Messages messages = Messages.getInstance();
		String message = NLS.bind(messages.SecurityConfigurationService_BAD_SYNTAX_WHITELIST, cause.getMessage());

		// The URISyntaxException is kept as the error's cause, and its message is bound into the
		// localized text.
		return OslcErrors.badRequest(Errors.SecurityConfigurationService_BAD_SYNTAX_WHITELIST, message).cause(cause).build();
	}

	private OslcError createRelativeWhitelistError(OslcCoreRelativeURIException cause) {
		Messages messages = Messages.getInstance();
		String message = NLS.bind(messages.SecurityConfigurationService_RELATIVE_WHITELIST, cause.getRelativeURI());

		return OslcErrors.badRequest(Errors.SecurityConfigurationService_RELATIVE_WHITELIST, message).cause(cause).build();
	}

	private OslcError createWhitelistNoReachable(URI uri, ClientRuntimeException e) {
		// The root cause is attached instead of the client wrapper, so the error shows the
		// underlying network failure.
		Throwable cause = Throwables.getRootCause(e);
		Messages messages = Messages.getInstance();
		OslcErrors.ErrorId errorId = Errors.SecurityConfigurationService_WHITELIST_NON_REACHABLE;
		String message = NLS.bind(messages.SecurityConfigurationService_WHITELIST_NON_REACHABLE, uri);

		return OslcErrors.serverError(errorId, message).cause(cause).build();
	}

	/**
	 * The friends list comes from SecuritySettings.getRegisteredFriends and is output only,
	 * because updateSecurityConfiguration never writes it back.
	 */
	private static SecurityConfiguration getSecurityConfigurationFromStore() {
		try {
			SecurityConfiguration entity = new SecurityConfiguration();
			SecuritySettings settings = SecuritySettings.getInstance();
			entity.setWhitelist(settings.getWhitelist());
			entity.setWhitelistFriends(settings.isWhitelistFriends());
			entity.setFrameAncestors(settings.isFrameAncestors());
			entity.setChildSrc(settings.isChildSrc());
			entity.setSameSite(settings.isSameSite());
			entity.setAdvancedLogin(settings.isAdvancedLogin());
			entity.setDefaultTrustManager(settings.isDefaultTrustManager());
			entity.setSharedCookies(settings.getSharedCookies());
			entity.setFriends(SecuritySettings.getRegisteredFriends());
			return entity;
		} catch (SettingStoreException e) {
			// Any read failure ends the request with the STORE_READ server error. This covers both
			// GET and the final step of PUT.
			String message = "An error occurred while reading security settings from storage";
			OslcError error = OslcErrors.serverError(Errors.SecurityConfigurationService_STORE_READ, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}
}
