package com.dorlenex.oslc.server.oauth.services;

import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClientFactory;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.oauth.Friends;
import com.dorlenex.oslc.client.oauth.OAuthStore;
import com.dorlenex.oslc.client.requests.GetRootServices;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.core.FriendRehostingException;
import com.dorlenex.oslc.server.core.FriendRehostingManager;
import com.dorlenex.oslc.server.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.internal.oauth.FriendProviderImpl;
import com.dorlenex.oslc.server.internal.oauth.GetGlobalConfigurationFriends;
import com.dorlenex.oslc.server.internal.oauth.services.RequestProvisionalConsumerKey;
import com.dorlenex.oslc.server.internal.oauth.services.ValidateFriend;
import com.dorlenex.oslc.server.internal.oauth.services.ValidateRootServices;
import com.dorlenex.oslc.server.internal.util.FriendIconFetcher;
import com.dorlenex.oslc.server.oauth.FriendStore;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.oslc.server.oauth.model.FriendState;
import com.dorlenex.oslc.server.oauth.model.DorlenexOAuth;
import com.dorlenex.oslc.server.requests.GetProxyResource;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;
import com.dorlenex.solstice.core.util.Throwables;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import javax.net.ssl.SSLException;

import net.oauth.OAuthException;

import org.eclipse.lyo.oslc4j.core.exception.OslcCoreRelativeURIException;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JAX-RS resource for the friend applications kept in the OAuth friend store. The request, headers
 * and URI info are injected per request and used to build each response and each about URI.
 */
@Path("/oauth/friend")
public class FriendService {

	private static final Logger LOGGER = LoggerFactory.getLogger(FriendService.class);

	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;

	@Context
	private UriInfo uriInfo;

	/**
	 * Only create, update, delete and the root services proxy call this. The read endpoints do not
	 * require administrator access.
	 */
	private void validateAdministratorAccess() {
		OAuthServer.getInstance().validateAdministratorAccess(this.request);
	}

	/**
	 * 
	 * @return friends
	 */
	@GET
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	public Response getFriends() {
		// Friends are listed through the provider and copied with the identifier appended to each
		// about, so every entry gets its own URI and no secret.
		FriendProvider provider = Friends.createFriendProvider(getAllFriends());
		Collection<Friend> friends = FriendProviderImpl.getFriendResources(provider).stream().map(f -> copyFriend(f, true)).toList();
		return OslcResponses.ok(DorlenexOAuth.GenericEntities.forFriends(friends)).build(this.request, this.headers);
	}

	/**
	 * 
	 * @return New friend
	 */
	@POST
	@Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	public Response createFriend() {
		validateAdministratorAccess();

		// Read application
		Friend newFriend = readFriendRequestEntity();

		// Check required properties
		checkRequiredProperty("title", newFriend.getTitle());
		checkRequiredProperty("root services", newFriend.getRootServices());
		checkRequiredProperty("consumer secret", newFriend.getConsumerSecret());

		// Must be the same scheme, otherwise, the other application will not recognize it
		if (!this.request.getScheme().equalsIgnoreCase(newFriend.getRootServices().getScheme())) {
			OslcError error = createSchemeMismatchError(newFriend);
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		// Cannot have duplicated root services
		for (Friend friend : getAllFriends()) {
			if (friend.getRootServices().equals(newFriend.getRootServices())) {
				OslcError error = createDuplicateFriendError(friend);
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		}

		// Define the application identifier now to avoid needing to validate the application server before finding that identifier is duplicate
		if (Strings.isEmpty(newFriend.getIdentifier())) {
			// We generate a new UUID to start with
			newFriend.setIdentifier(UUID.randomUUID().toString());
		} else {
			// Supplied identifiers are checked for syntax and uniqueness. A generated UUID skips
			// both checks.
			validateNewFriendIdentifier(newFriend);
		}

		try {
			// The returned root services are reused for friend validation, the provisional key
			// request and the approval module URL.
			RootServices rootServices = validateRootServices(newFriend);

			// If needed, ask for a provisional OAuth 1.0 Consumer key
			boolean needProvisionalKey = false;
			// With no consumer key, the remote server is asked for a provisional one later. With a
			// key, the key and secret are validated against the remote server before anything is
			// stored.
			if (Strings.isEmpty(newFriend.getConsumerKey())) {
				needProvisionalKey = true;
			} else {
				validateFriend(rootServices, newFriend);
			}

			// Prepare friend resource to return (add identifier to the URI)
			Friend friend = copyFriend(newFriend, true);
			friend.setConsumerSecret(newFriend.getConsumerSecret());
			fetchFriendIcon(friend);

			// Ask for a provisional OAuth 1.0 Consumer key
			if (needProvisionalKey) {
				// The provisional key is obtained before the friend is stored, so a failure here
				// leaves nothing in the store. The stored friend carries the remote-issued key.
				String provisionalKey = new RequestProvisionalConsumerKey(this.request, friend, rootServices).call();
				friend.setConsumerKey(provisionalKey);
			}

			// Add the application
			getFriendStore().addFriend(friend);

			// Audit
			AuditStore.getInstance().store(AuditEvents.friendCreated(friend));

			// Forget the consumer secret for the response entity (sensitive information)
			friend.setConsumerSecret(null);

			// Build the response
			OslcResponses.OslcResponseBuilder responseBuilder = OslcResponses.created(friend.getAbout(), friend);

			// The approval location header is sent only for a provisional key, and only when the
			// remote root services advertise an approval module. The value is that module URL with
			// key=<consumer key> added as a query parameter.
			if (needProvisionalKey) {
				// If needed, tell the user where to go to handshake
				Optional<String> approvalModuleLocation = getApprovalModuleUrl(rootServices, friend);
				if (approvalModuleLocation.isPresent()) {
					responseBuilder.header("X-com-dorlenex-oauth-approval-module-location", approvalModuleLocation.get());
				}
			}

			responseBuilder.alertSuccess(NLS.bind(Messages.getInstance().FriendService_SUCCESS_CREATE, friend.getTitle()));
			return responseBuilder.build(this.request, this.headers);
		} catch (ConsumerStoreException e) {
			String message = "An error occurred while adding a friend in storage";
			OslcError error = OslcErrors.serverError(Errors.FriendService_STORE_ADD, message).cause(e).build();
			return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
		}
	}

	/**
	 * Read and convert a friend from the request entity.
	 * Reports root services violations, if any.
	 * 
	 * @return Friend read from the request entity.
	 */
	private Friend readFriendRequestEntity() {
		// Conversion failures are inspected by root cause. A URI syntax error or a relative URI in
		// the body is reported as a specific 400 about root services. Any other failure is
		// rethrown unchanged.
		try {
			return OslcStreams.toEntity(Friend.class, this.request, this.headers);
		} catch (WebApplicationException e) {

			// Validate root services syntax
			Throwable cause = Throwables.getRootCause(e);
			if (cause instanceof URISyntaxException uriSyntaxException) {
				OslcError error = createBadSyntaxForRootServicesError(uriSyntaxException);
				throw OslcResponses.of(error, LOGGER).buildException();
			}

			// Validate relative root services
			if (cause instanceof OslcCoreRelativeURIException relativeUriException) {
				OslcError error = createRelativeRootServicesError(relativeUriException);
				throw OslcResponses.of(error, LOGGER).buildException();
			}
			throw e;
		}
	}

	private OslcError createSchemeMismatchError(Friend friend) {
		String localScheme = this.request.getScheme().toUpperCase();
		String remoteScheme = friend.getRootServices().getScheme().toUpperCase();

		Messages messages = Messages.getInstance();
		String message = NLS.bind(messages.FriendService_SCHEME_MISMATCH, remoteScheme, localScheme);
		String description = messages.FriendService_SCHEME_MISMATCH_DESCRIPTION;
		return OslcErrors.badRequest(Errors.FriendService_SCHEME_MISMATCH, message).description(description).build();
	}

	private OslcError createDuplicateFriendError(Friend friend) {
		Messages messages = Messages.getInstance();
		String message = NLS.bind(messages.FriendService_DUPLICATE_ROOT_SERVICES, friend.getTitle(), friend.getRootServices());
		String description = messages.FriendService_DUPLICATE_ROOT_SERVICES_DESCRIPTION;
		return OslcErrors.badRequest(Errors.FriendService_DUPLICATE_ROOT_SERVICES, message).description(description).build();
	}

	private OslcError createBadSyntaxForRootServicesError(URISyntaxException cause) {
		Messages messages = Messages.getInstance();
		String message = NLS.bind(messages.FriendService_BAD_SYNTAX_ROOT_SERVICES, cause.getMessage());
		String description = messages.FriendService_BAD_SYNTAX_ROOT_SERVICES_DESCRIPTION;
		return OslcErrors.badRequest(Errors.FriendService_BAD_SYNTAX_ROOT_SERVICES, message).description(description).cause(cause).build();
	}

	private OslcError createRelativeRootServicesError(OslcCoreRelativeURIException cause) {
		Messages messages = Messages.getInstance();
		String message = NLS.bind(messages.FriendService_RELATIVE_ROOT_SERVICES, cause.getRelativeURI());
		String description = messages.FriendService_RELATIVE_ROOT_SERVICES_DESCRIPTION;
		return OslcErrors.badRequest(Errors.FriendService_RELATIVE_ROOT_SERVICES, message).description(description).cause(cause).build();
	}

	private Optional<String> getApprovalModuleUrl(RootServices rootServices, Friend friend) {
		if (rootServices.getOAuthApprovalModule() != null) {
			String approvalModuleUrl = Uris.builder(rootServices.getOAuthApprovalModule()).queryParam("key", friend.getConsumerKey()).build().toString();
			return Optional.of(approvalModuleUrl);
		}
		return Optional.empty();
	}

	/**
	 * Only letters, digits, '-' and '_' are accepted. Character.isLetterOrDigit also accepts
	 * non-ASCII letters and digits. For example, "app_2-x" passes and "app 2" or "app/2" fails
	 * with 400.
	 */
	private void validateNewFriendIdentifier(Friend newFriend) {
		for (char c : newFriend.getIdentifier().toCharArray()) {
			if (c != '-' && c != '_' && !Character.isLetterOrDigit(c)) {
				String message = "Invalid friend identifier";
				OslcError error = OslcErrors.badRequest(Errors.FriendService_INVALID_IDENTIFIER, message).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		}

		// Be sure the identifier is not already used
		if (findFriend(newFriend.getIdentifier()).isPresent()) {
			String message = "There is already a friend for this identifier: " + newFriend.getIdentifier();
			OslcError error = OslcErrors.badRequest(Errors.FriendService_DUPLICATE_IDENTIFIER, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	private RootServices validateRootServices(Friend friend) {
		return new ValidateRootServices(this.request, friend.getRootServices()).call();
	}

	private void validateFriend(RootServices rootServices, Friend friend) {
		new ValidateFriend(this.request, rootServices, friend).call();
	}

	/**
	 * @param friendId
	 *            the friend identifier
	 * @return the friend
	 */
	@GET
	@Path("{friendId}")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	public Response getFriend(@PathParam("friendId") String friendId) {
		// The request URL already ends with the identifier, so nothing is appended.
		Friend friend = copyFriend(getExistingFriend(friendId), false);
		fetchFriendIcon(friend);
		return OslcResponses.ok(friend).build(this.request, this.headers);
	}

	/**
	 * Fetches and returns the state of a friend.
	 * 
	 * @param friendId
	 *            the friend identifier
	 * @return the state of a friend
	 */
	@GET
	@Path("{friendId}/state")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	public Response getFriendState(@PathParam("friendId") String friendId) {
		// This endpoint always answers 200. Every failure is reported as a state on the returned
		// friend, plus a state error where one applies, rather than as an HTTP error. When the
		// friend is missing, or loading fails before the copy, the returned friend is the empty
		// one created here.
		Friend friend = new Friend();
		try {
			// Load the friend
			Optional<Friend> existingFriend = getFriendStore().getFriend(friendId);

			// Check whether the friend is missing
			if (existingFriend.isPresent()) {
				friend = copyFriend(existingFriend.get(), false);
				fetchFriendIcon(friend);

				// Removing the '/state' to return the friend's about information
				String stringAbout = friend.getAbout().toString();
				stringAbout = stringAbout.replaceFirst("/state$", "");
				friend.setAbout(URI.create(stringAbout));

				// Check whether the friend is in the process of rehosting
				FriendRehostingManager rehostingManager = FriendRehostingManager.getInstance();
				// An active rehosting task takes precedence. The state is REHOSTING and no remote
				// call is made, since the friend's server may be moving.
				if (rehostingManager != null && rehostingManager.getTask(existingFriend.get().getIdentifier()).isPresent()) {
					friend.setState(FriendState.REHOSTING.toString());
				} else {
					// Call GET root services
					RootServices rootServices = new GetRootServices<>(friend.getRootServices(), RootServices.class).call();

					// Validate the OAuth credentials against root services
					OAuthStore.validate(Friends.createFriend(friend.getRootServices(), friend.getConsumerKey(), existingFriend.get().getConsumerSecret()), rootServices);

					// The configured root services host must equal the host the remote document
					// declares in its about URI, otherwise MISMATCH. Only when they agree is the
					// host checked for being fully qualified and then for sharing this server's
					// base domain. For example, app.example.com against srv.example.com gives OK,
					// while app.example.com against srv.other.org gives DIFFERENT_DOMAIN.
					if (friend.getRootServices().getHost().equals(rootServices.getAbout().getHost())) {
						// Host is not a FQDN
						if (!Uris.isFQDN(friend.getRootServices())) {
							friend.setState(FriendState.NOT_FQDN.toString());

						} else {
							// Compare the base domains of this server and of the friend
							String friendDomain = getBaseDomain(this.request.getServerName());
							String rootServicesDomain = getBaseDomain(friend.getRootServices().getHost());
							if (!friendDomain.equalsIgnoreCase(rootServicesDomain)) {
								friend.setState(FriendState.DIFFERENT_DOMAIN.toString());
							} else {
								friend.setState(FriendState.OK.toString());
							}
						}
					} else {
						friend.setState(FriendState.MISMATCH.toString());
					}
				}
			} else {
				friend.setState(FriendState.MISSING_FRIEND.toString());
				LOGGER.error("Failed to load a friend application: {}", friend.getRootServices());
			}
		} catch (ConsumerStoreException | FriendRehostingException | URISyntaxException e) {
			friend.setState(FriendState.UNEXPECTED_ERROR.toString());
			LOGGER.error("Failed to load a friend application: {}", friend.getRootServices(), e);
			updateFriendWithError(friend, Errors.FriendService_UNEXPECTED_ERROR, NLS.bind(Messages.getInstance().FriendService_UNEXPECTED_ERROR), e);

		} catch (ClientWebException e) {
			friend.setState(FriendState.DOWN.toString());
			LOGGER.error("Failed to load a friend application: {}", friend.getRootServices(), e);
			updateFriendWithError(friend, Errors.FriendService_DOWN, NLS.bind(Messages.getInstance().FriendService_DOWN), e);

		} catch (ClientRuntimeException | IOException e) {
			Throwable cause = e.getCause();
			// Only a direct SSLException cause maps to SSL_ERROR. Any other client or I/O failure,
			// including deeper-wrapped SSL errors, maps to OFFLINE.
			if (cause instanceof SSLException) {
				friend.setState(FriendState.SSL_ERROR.toString());
				LOGGER.error("Failed to load a friend application: {}", friend.getRootServices());
				updateFriendWithError(friend, Errors.FriendService_SSL_EXCEPTION, NLS.bind(Messages.getInstance().FriendService_SSL_EXCEPTION), e);
			} else {
				friend.setState(FriendState.OFFLINE.toString());
				LOGGER.error("Failed to load a friend application: {}", friend.getRootServices(), e);
				updateFriendWithError(friend, Errors.FriendService_OFFLINE, NLS.bind(Messages.getInstance().FriendService_OFFLINE), e);
			}
			LOGGER.error("Failed to load a friend application: {}", friend.getRootServices(), e);

		} catch (OAuthException e) {
			friend.setState(FriendState.REJECTING.toString());
			LOGGER.error("Failed to load a friend application: {}", friend.getRootServices(), e);
			updateFriendWithError(friend, Errors.FriendService_REJECTING, NLS.bind(Messages.getInstance().FriendService_REJECTING), e);
		}

		return OslcResponses.ok(friend).build(this.request, this.headers);
	}

	/**
	 * Update a friend (i.e. change title or consumer secret).
	 * 
	 * @return the updated friend
	 */
	@PUT
	@Path("{friendId}")
	@Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	public Response updateFriend(@PathParam("friendId") String friendId) {
		validateAdministratorAccess();

		// Get current application
		Friend oldFriend = getExistingFriend(friendId);
		// copyFriend always clears the secret, so the stored secret is put back here. An update
		// that sends no new secret then still validates and stores with the existing one.
		Friend updatedFriend = copyFriend(oldFriend, false);
		updatedFriend.setConsumerSecret(oldFriend.getConsumerSecret());
		fetchFriendIcon(updatedFriend);

		// Get new application
		Friend newFriend = readFriendRequestEntity();

		// Checks for required properties
		checkRequiredProperty("identifier", newFriend.getIdentifier());
		checkRequiredProperty("title", newFriend.getTitle());
		checkRequiredProperty("root services", newFriend.getRootServices());
		checkRequiredProperty("consumer key", newFriend.getConsumerKey());

		// Cannot change identifier (URI)
		if (!newFriend.getIdentifier().equals(friendId)) {
			String message = "Friend identifier does not match the request URI";
			OslcError error = OslcErrors.badRequest(Errors.FriendService_IDENTIFIER_MISMATCH, message).build();
			return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
		}

		FriendRehostingManager rehostingManager = FriendRehostingManager.getInstance();

		// Check whether the friend is in the process to be rehost
		try {
			// No update of any kind is allowed while a rehosting task for this friend exists. It
			// is rejected with 409 Conflict.
			if (rehostingManager != null && rehostingManager.getTask(oldFriend.getIdentifier()).isPresent()) {
				String message = Messages.getInstance().FriendService_REHOSTING_PROCESS_UNDERGOING_FOR_UPDATE;
				OslcError error = OslcErrors.status(Response.Status.CONFLICT, Errors.FriendService_REHOSTING_PROCESS_UNDERGOING_FOR_UPDATE, message).build();
				return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
			}
		} catch (FriendRehostingException e) {
			String message = Messages.getInstance().FriendService_REHOSTING_PROCESS_UNDERGOING_UNKNOWN;
			OslcError error = OslcErrors.serverError(Errors.FriendService_REHOSTING_PROCESS_UNDERGOING_UNKNOWN, message).cause(e).build();
			return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
		}

		// Determine which additional validation is needed
		boolean needsValidation = false;

		// Cannot change server URL, unless the friend can be rehosted
		if (!newFriend.getRootServices().equals(updatedFriend.getRootServices())) {
			// Without a rehosting manager, root services are immutable and a changed URL is
			// rejected with 400.
			if (rehostingManager == null) {
				String message = "Friend root services cannot be changed";
				OslcError error = OslcErrors.badRequest(Errors.FriendService_ROOT_SERVICES_IMMUTABLE, message).build();
				return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
			}

			updatedFriend.setRootServices(newFriend.getRootServices());
			// If the friend was rehosted a validation must be done with the new root services
			needsValidation = true;
		} else {
			// If the rootServices were not changed and the friend was not rehosted
			rehostingManager = null;
		}

		try {

			// Changing the title does not validate the new data, but is stored anyway
			updatedFriend.setTitle(newFriend.getTitle());

			// Changing the consumer key triggers a validation
			if (!newFriend.getConsumerKey().equals(updatedFriend.getConsumerKey())) {
				updatedFriend.setConsumerKey(newFriend.getConsumerKey());
				needsValidation = true;
			}

			// Change the consumer secret => force a validation
			if (Strings.nonEmpty(newFriend.getConsumerSecret())) {
				updatedFriend.setConsumerSecret(newFriend.getConsumerSecret());
				needsValidation = true;
			}

			// Ensure the new data is valid
			if (needsValidation) {
				// newFriend's root services are used, but they equal updatedFriend's in both
				// branches above. Validation therefore targets the root services that will be
				// stored or rehosted.
				RootServices newRootServices = validateRootServices(newFriend);
				validateFriend(newRootServices, updatedFriend);
			}

			// Update the friend in storage
			if (rehostingManager == null) {
				getFriendStore().updateFriend(updatedFriend);
			} else {
				// The friend being updated is excluded by identifier, so keeping its own context
				// is not counted as overlap. Any other friend whose root services share the same
				// context as the new URL blocks the rehost with 400.
				boolean existDuplicateContext = getFriendStore().getAllFriends().stream()
						.filter(f -> !f.getIdentifier().equals(newFriend.getIdentifier()))
						.anyMatch(f -> Uris.getContext(f.getRootServices()).equals(Uris.getContext(newFriend.getRootServices())));
				if (existDuplicateContext) {
					String message = Messages.getInstance().FriendService_ROOT_SERVICES_OVERLAPPING;
					OslcError error = OslcErrors.badRequest(Errors.FriendService_ROOT_SERVICES_OVERLAPPING, message).build();
					return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
				}

				// Rehost friend data
				FriendRehostingService.setCurrentUserLocation(this.uriInfo, rehostingManager.getPersonServiceClass());
				URI taskUri = this.uriInfo.getBaseUriBuilder().path(FriendRehostingService.class).build(newFriend.getIdentifier());
				rehostingManager.startPreview(taskUri, oldFriend, newFriend);
				return OslcResponses.accepted().header("Location", taskUri).build(this.request, this.headers);
			}

			// Audit
			if (Strings.nonEmpty(newFriend.getConsumerSecret())) {
				AuditStore.getInstance().store(AuditEvents.consumerSecretChanged(updatedFriend));
			}

			// Forget the consumer secret for the response entity (sensitive information)
			updatedFriend.setConsumerSecret(null);

			return OslcResponses.ok(updatedFriend).alertSuccess(NLS.bind(Messages.getInstance().FriendService_SUCCESS_UPDATE, newFriend.getTitle())).build(this.request, this.headers);
		} catch (ConsumerStoreException e) {
			String message = "An error occurred while updating a friend in storage";
			OslcError error = OslcErrors.serverError(Errors.FriendService_STORE_UPDATE, message).cause(e).build();
			return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
		} catch (FriendRehostingException e) {
			String message = Messages.getInstance().FriendService_REHOSTING_PROCESS_PREVIEW;
			OslcError error = OslcErrors.serverError(Errors.FriendService_REHOSTING_PROCESS_PREVIEW, message).cause(e).build();
			return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
		}
	}

	/**
	 * Delete a friend.
	 * 
	 * @param friendId
	 *            the friend identifier
	 */
	@DELETE
	@Path("{friendId}")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	public Response deleteFriend(@PathParam("friendId") String friendId) {
		validateAdministratorAccess();

		// Get friend
		Friend friend = getExistingFriend(friendId);

		try {
			getFriendStore().removeFriend(friendId);

			// Audit
			AuditStore.getInstance().store(AuditEvents.friendDeleted(friend));

			return OslcResponses.ok().alertSuccess(NLS.bind(Messages.getInstance().FriendService_SUCCESS_DELETE, friend.getTitle())).build(this.request, this.headers);
		} catch (ConsumerStoreException e) {
			String message = "An error occurred while deleting a friend in storage";
			OslcError error = OslcErrors.serverError(Errors.FriendService_STORE_REMOVE, message).cause(e).build();
			return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
		}
	}

	/**
	 * Returns the friends declared by the global configuration.
	 * 
	 * @return the friends declared by the global configuration
	 */
	@GET
	@Path("gc")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	public Response getGCFriends() {
		// These friends come from the server's configured friend provider, not from the friend
		// store used by the other endpoints.
		FriendProvider friendProvider = OAuthServer.getInstance().getFriendProvider();
		Collection<Friend> gcFriends = new GetGlobalConfigurationFriends(friendProvider, this.request).call();
		return OslcResponses.ok(DorlenexOAuth.GenericEntities.forFriends(gcFriends)).build(this.request, this.headers);
	}

	/**
	 * Returns the content of the given rootservices.
	 * 
	 * @param url
	 *            the root services url
	 * @return the body of the rootservices request
	 */
	@GET
	@Path("rootservices")
	@Produces({ "application/json", "application/ld+json" })
	public Response getFriendRootServices(@QueryParam("url") URI url) {
		validateAdministratorAccess();
		// A missing or empty url parameter gets a 400 response rather than an exception.
		if (url == null || url.toString().isEmpty()) {
			String message = Messages.getInstance().FriendService_EMPTY_ROOTSERVICES_URI;
			OslcError error = OslcErrors.badRequest(Errors.FriendService_EMPTY_ROOTSERVICES_URI, message).build();
			return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
		}

		// Check the validity of the rootservices url
		Friend friend = new Friend();
		friend.setRootServices(url);
		// The parsed result is discarded. The throwaway friend exists only so that an invalid root
		// services URL fails here before any proxy call.
		validateRootServices(friend);

		// Call the rootservices without any authentication
		this.request.setAttribute(OslcClientFactory.class.getName(), OslcClients.unauthenticated());
		return new GetProxyResource(this.request, url, "application/xml").call();
	}

	/**
	 * Update friend with the corresponding error during the fetch of a friend application (i.e. FriendService)
	 * 
	 * @param friend
	 *            the friend application
	 * @param errorId
	 *            the errorId that occurred
	 * @param errorMessage
	 *            the error message
	 * @param cause
	 *            the cause of the error
	 */
	private void updateFriendWithError(Friend friend, OslcErrors.ErrorId errorId, String errorMessage, Throwable cause) {
		OslcError error = OslcErrors.serverError(errorId, errorMessage).cause(cause).build();
		friend.setStateError(error);
	}

	/**
	 * Takes a friend object and returns a deep copy.
	 * 
	 * @param friend
	 *            a friend to be copied
	 * @param appendIdentifierToAbout
	 *            whether to add friend identifier to the about
	 * @return a deep copy of a friend object
	 */
	private Friend copyFriend(Friend friend, boolean appendIdentifierToAbout) {
		// Create a deep clone
		Friend copy = Resources.clone(friend);
		// Adjust about URI
		String about = this.request.getRequestURL().toString();
		if (appendIdentifierToAbout) {
			about += "/" + friend.getIdentifier();
		}
		copy.setAbout(URI.create(about));
		// No need to return the consumer secret
		copy.setConsumerSecret(null);
		return copy;
	}

	/**
	 * Fetch the icons for the given friend, if available.
	 * 
	 * @param friend
	 *            the friend for which icons will be fetched.
	 */
	private void fetchFriendIcon(Friend friend) {
		fetchFriendIcons(Collections.singleton(friend));
	}

	/**
	 * Fetch the icons for the given friends, if available.
	 * 
	 * @param friends
	 *            the friends for which icons will be fetched.
	 */
	private void fetchFriendIcons(Collection<Friend> friends) {
		if (friends.isEmpty()) {
			return;
		}
		// Optional.of requires every friend passed here to have non-null root services.
		Function<Friend, Optional<URI>> rootServicesProvider = friend -> Optional.of(friend.getRootServices());
		new FriendIconFetcher<>(friends, rootServicesProvider).run();
	}

	/**
	 * Gets an existing friend identified by its identifier from the friend store and returns it.
	 * Reports and error if the friend is not found or an error occurs.
	 * 
	 * @param identifier
	 *            friend identifier
	 * @return the friend identified by the identifier declared in the request
	 */
	private Friend getExistingFriend(String identifier) {
		// A missing friend is turned into a thrown 404, so callers always receive a non-null
		// friend.
		Optional<Friend> friend = findFriend(identifier);
		if (friend.isPresent()) {
			return friend.get();
		}

		String message = "No such friend: " + identifier;
		OslcError error = OslcErrors.notFound(Errors.FriendService_FRIEND_NOT_FOUND, message).build();
		throw OslcResponses.of(error, LOGGER).buildException();
	}

	/**
	 * Finds a friend identified by its identifier.
	 * If no such friend exists, an empty optional is returned.
	 * 
	 * @param identifier
	 *            friend identifier
	 * @return the friend identified by the identifier declared in the request
	 */
	private Optional<Friend> findFriend(String identifier) {
		// A store read failure is thrown as a 500 rather than returned as an empty result.
		try {
			return getFriendStore().getFriend(identifier);
		} catch (ConsumerStoreException e) {
			String message = "An error occurred while reading friends from storage";
			OslcError error = OslcErrors.serverError(Errors.FriendService_STORE_READ_BY_ID, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * A URI counts as missing only when null. The String overload below also rejects empty strings
	 * and uses a different error identifier.
	 */
	private static void checkRequiredProperty(String propertyName, URI propertyValue) {
		if (propertyValue == null) {
			String message = "Friend " + propertyName + " must not be empty";
			OslcError error = OslcErrors.badRequest(Errors.FriendService_URI_PROPERTY_UNDEFINED, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	private static void checkRequiredProperty(String propertyName, String propertyValue) {
		if (Strings.isEmpty(propertyValue)) {
			String message = "Friend " + propertyName + " must not be empty";
			OslcError error = OslcErrors.badRequest(Errors.FriendService_STRING_PROPERTY_UNDEFINED, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	private Collection<Friend> getAllFriends() {
		try {
			return getFriendStore().getAllFriends();
		} catch (ConsumerStoreException e) {
			String message = "An error occurred while reading friends from storage";
			OslcError error = OslcErrors.serverError(Errors.FriendService_STORE_READ, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	private FriendStore getFriendStore() {
		return OAuthServer.getInstance().getFriendStore();
	}

	/**
	 * The last two dot-separated labels are taken as the base domain. For example, a.b.example.com
	 * gives example.com, while example.com or localhost is returned unchanged.
	 */
	private String getBaseDomain(String host) {
		String[] parts = host.split("\\.");
		if (parts.length <= 2) {
			return host;
		}
		// take the last two parts as the base domain
		return parts[parts.length - 2] + "." + parts[parts.length - 1];
	}

}
