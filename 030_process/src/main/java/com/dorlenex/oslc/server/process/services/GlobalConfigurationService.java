/*
 * Exposes two global configuration endpoints. One returns the configuration selection dialog of a
 * registered friend identified by its root services URL. The other lists the friends that provide
 * global configuration for a project area. The dialog is only requested when the URL matches a
 * registered friend, and a missing friend or missing dialog both end in not found. The friend
 * listing checks the container first, then scopes the stored friend provider to that project area.
 */
package com.dorlenex.oslc.server.process.services;

import com.dorlenex.oslc.app.jazz.model.Friend;
import com.dorlenex.oslc.app.jazz.requests.GetGlobalConfigurationSelectionDialog;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.internal.oauth.GetGlobalConfigurationFriends;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.model.DorlenexOAuth;
import com.dorlenex.oslc.server.process.internal.ContainerFriendProvider;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Collection;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/process/gc")
public class GlobalConfigurationService {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(GlobalConfigurationService.class);

	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;

	
	@GET
	@Path("dialog")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getGcSelectionDialog(@QueryParam("rootservices") String rootservices) {
		// A null rootservices parameter is rejected before it is parsed as a URI.
		RequestParameters.requireNonNull(rootservices, "rootservices");
		// only the root services of a registered friend are fetched
		Optional<com.dorlenex.oslc.client.oauth.Friend> gcFriend = OAuthServer.getInstance().getFriendProvider().getFriend(URI.create(rootservices));
		// flatMap runs the remote call only for a registered friend, and an empty result from
		// either the lookup or the call falls through to the not-found error below.
		Optional<Dialog> dialog = gcFriend.flatMap(registered -> WebAppResourceRequest.call(request, (client) -> {
			// Two different Friend types are involved: the registered OAuth friend supplies only
			// its root services, which are copied into a new Jazz friend model for the dialog
			// request.
			Friend friend = new Friend();
			friend.setRootServices(registered.getRootServices());
			return new GetGlobalConfigurationSelectionDialog(client, friend).call(); 
		}));
		if (dialog.isPresent()) {
			return OslcResponses.ok(dialog.get()).build(request, headers);
		}
		String message = Messages.getInstance().GlobalConfigurationService_DIALOG_NOT_FOUND;
		OslcError error = OslcErrors.notFound(Errors.GlobalConfigurationService_DIALOG_NOT_FOUND, message).build();
		throw OslcResponses.of(error, LOGGER).buildException();
	}
	
	@GET
	@Path("friend")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getGCFriends(@QueryParam("projectAreaId") String projectAreaId) {
		// The container check runs before any friend lookup.
		ProjectAreaService.assertContainerEditable(projectAreaId, request);
		
		FriendProvider storeFriendProvider = OAuthServer.getInstance().getFriendProvider();
		// Wraps the store's provider so the friend lookup is scoped to the given project area.
		FriendProvider containerFriendProvider = ContainerFriendProvider.of(projectAreaId, storeFriendProvider);
		
		Collection<com.dorlenex.oslc.server.oauth.model.Friend> gcFriends = new GetGlobalConfigurationFriends(containerFriendProvider, request).call();
		return OslcResponses.ok(DorlenexOAuth.GenericEntities.forFriends(gcFriends)).build(request, headers);
	}

}
