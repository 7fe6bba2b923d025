/*
 * Serves association types and, for a given association type, the service provider catalog that a
 * friend application exposes for its target domain. A request with neither friendId nor domains
 * gets every association type. Otherwise the friend is looked up and its root services are
 * fetched. For each requested domain, the types compatible with each domain the friend advertises
 * a catalog for are merged by identifier. The catalog endpoint either derives the catalog URI from
 * the friend's root services or takes an explicit URI that must belong to a registered friend,
 * then fetches that catalog. Every failure is turned into an OSLC error, built with the class
 * logger, and thrown as an exception.
 */
package com.dorlenex.oslc.server.process.services;

import com.dorlenex.oslc.client.requests.GetRootServices;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.oauth.FriendStore;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.internal.services.GetAssociationCatalog;
import com.dorlenex.oslc.server.process.model.AssociationType;
import com.dorlenex.oslc.server.process.model.DorlenexProcess;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/process/associationType")
public class AssociationTypeService {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AssociationTypeService.class);

	/**
	 * These four URIs are the only domains checkDomains accepts and the only ones
	 * getCatalogPropertyURI maps to a catalog.
	 */
	private static final URI AM = Domain.ARCHITECTURE_MANAGEMENT.getURI();
	private static final URI CM = Domain.CHANGE_MANAGEMENT.getURI();
	private static final URI QM = Domain.QUALITY_MANAGEMENT.getURI();
	private static final URI RM = Domain.REQUIREMENT_MANAGEMENT.getURI();

	/**
	 * Injected per request and used both to build responses and as the context for outbound calls
	 * through WebAppResourceRequest.
	 */
	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;

	@GET
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getAssociationTypes(@QueryParam("friendId") String friendId, @QueryParam("domains") List<URI> domains) {
		// The full list is returned only when both parameters are missing; with just one of them
		// the filtered path runs and rejects the other with a bad request, e.g. friendId=x without
		// domains fails in checkDomains.
		if (Strings.isEmpty(friendId) && (domains == null || domains.isEmpty())) {
			return getAllAssociationTypes();
		}
		return getFilteredAssociationTypes(friendId, domains);
	}
	
	private Response getFilteredAssociationTypes(String friendId, List<URI> domains) {
		// check preconditions
		checkDomains(domains);
		Friend friend = getExistingFriend(friendId);
		
		RootServices rootServices = getRootServices(friend.getRootServices());
		try {
			// find association types enabled by the 2 products
			Map<String, AssociationType> associationTypes = new HashMap<>();
			for (URI domain : domains) {
				// Add local to friend compatible AssociationTypes
				addAssociationTypes(rootServices.getAmCatalog(), domain, AM, associationTypes);
				addAssociationTypes(rootServices.getCmCatalog(), domain, CM, associationTypes);
				addAssociationTypes(rootServices.getQmCatalog(), domain, QM, associationTypes);
				addAssociationTypes(rootServices.getRmCatalog(), domain, RM, associationTypes);
			}
			return toResponse(associationTypes.values());
		}
		catch (LinkingTypesStoreException e) {
			// error connecting to Linking Types Store
			String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_ASSOCIATION_TYPES;
			OslcError error = OslcErrors.serverError(Errors.AssociationTypeService_ERROR_LINKING_TYPES_STORE_GET_FILTERED, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}
	
	/**
	 * A null catalog means the friend does not advertise that domain, so that pair contributes no
	 * association types.
	 */
	private void addAssociationTypes(URI catalog, URI localDomain, URI friendDomain, Map<String, AssociationType> associationTypes) throws LinkingTypesStoreException {
		// check catalog is supported on friend side
		if (catalog != null) {
			Collection<AssociationType> compatibleAssociations = AssociationType.forDomains(localDomain, friendDomain);
			for (AssociationType associationType : compatibleAssociations) {
				associationTypes.put(associationType.getIdentifier(), associationType);
			}
		}
	}
	
	/**
	 * Unfiltered listing; a store failure becomes a server error with a code distinct from the
	 * filtered path's, so the two cases can be told apart.
	 */
	private Response getAllAssociationTypes() {
		try {
			return toResponse(AssociationType.getAssociationTypes());
		}
		catch (LinkingTypesStoreException e) {
			// error connecting to Linking Types Store
			String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_ASSOCIATION_TYPES;
			OslcError error = OslcErrors.serverError(Errors.AssociationTypeService_ERROR_LINKING_TYPES_STORE_GET_ALL, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	@GET
	@Path("{identifier}/catalog")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getCatalog(@PathParam("identifier") String associationTypeId, @QueryParam("friendId") String friendId, @QueryParam("catalog") String catalog) {
		URI catalogURI;
		if (Strings.isEmpty(catalog)) {
			// friendId is only required when no explicit catalog is given.
			Friend friend = getExistingFriend(friendId);
			RootServices rootServices = getRootServices(friend.getRootServices());
			AssociationType association;
			try {
				// An unknown identifier surfaces as IllegalArgumentException and becomes a 400,
				// while a store failure becomes a server error.
				association = AssociationType.forIdentifier(associationTypeId);
			}
			catch (IllegalArgumentException e) {
				// not a valid identifier
				OslcError error = OslcErrors.badRequest(Errors.AssociationTypeService_INVALID_IDENTIFIER, e.getMessage())
						.build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
			catch (LinkingTypesStoreException e) {
				// error connecting to Linking Types Store
				String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_ASSOCIATION_TYPES;
				OslcError error = OslcErrors.serverError(Errors.AssociationTypeService_ERROR_LINKING_TYPES_STORE_CATALOG, message)
						.cause(e)
						.build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
			URI domain = association.getTargetDomain().getAbout();
			// Null here covers both a target domain outside AM, CM, QM and RM and a domain the
			// friend has no catalog for.
			catalogURI = getCatalogPropertyURI(rootServices, domain);
			if (catalogURI == null) {
				// domain not supported
				String message = "Friend application does not support this domain: " + domain;
				OslcError error = OslcErrors.serverError(Errors.AssociationTypeService_UNSUPPORTED_DOMAIN, message)
						.build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		}
		else {
			catalogURI = URI.create(catalog);
			// An explicit catalog is accepted only when the friend provider resolves it to a
			// friend; otherwise the request ends with not found.
			if (OAuthServer.getInstance().getFriendProvider().getFriend(catalogURI).isEmpty()) {
				String message = "No friend for catalog: " + catalog;
				OslcError error = OslcErrors.notFound(Errors.AssociationTypeService_FRIEND_NOT_FOUND, message)
						.build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		}
		ServiceProviderCatalog retrievedCatalog = getCatalog(catalogURI);
		return OslcResponses.ok(retrievedCatalog).build(request, headers);
	}

	/**
	 * Returns the stored friend or throws: an empty id gives a bad request, an unknown id gives
	 * not found, and a storage read failure gives a server error.
	 */
	private Friend getExistingFriend(String friendId) {
		if (Strings.isEmpty(friendId)) {
			String message = "'friendId' query param must not be empty";
			OslcError error = OslcErrors.badRequest(Errors.AssociationTypeService_FRIEND_UNDEFINED, message)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		try {
			Optional<Friend> friend = getFriendStore().getFriend(friendId);
			if (!friend.isPresent()) {
				String message = "No such friend: " + friendId;
				OslcError error = OslcErrors.notFound(Errors.AssociationTypeService_FRIEND_NOT_FOUND, message)
						.build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
			return friend.get();
		}
		catch (ConsumerStoreException e) {
			String message = "An error occurred while reading friends from storage";
			OslcError error = OslcErrors.serverError(Errors.AssociationTypeService_STORE_READ, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}
	
	private FriendStore getFriendStore() {
		return OAuthServer.getInstance().getFriendStore();
	}

	/**
	 * Null or empty domains give a bad request, and the first domain not among the four supported
	 * URIs stops the request with its URI in the message.
	 */
	private void checkDomains(List<URI> domains) {
		if (domains == null || domains.isEmpty()) {
			String message = "'domains' query param must not be empty";
			OslcError error = OslcErrors.badRequest(Errors.AssociationTypeService_DOMAIN_UNDEFINED, message)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		for (URI domain : domains) {
			if (!AM.equals(domain) && !CM.equals(domain) && !QM.equals(domain) && !RM.equals(domain)) {
				// only AM, CM, QM, RM are currently supported
				String message = "Domain " + domain + " is not supported";
				OslcError error = OslcErrors.badRequest(Errors.AssociationTypeService_DOMAIN_UNSUPPORTED, message)
						.build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		}
	}

	/**
	 * Fetches the friend's root services document inside WebAppResourceRequest.call using the
	 * current servlet request.
	 */
	private RootServices getRootServices(URI uri) {
		return WebAppResourceRequest.call(request, (client) -> {
			return new GetRootServices<>(uri, RootServices.class).call();
		});
	}
	
	private ServiceProviderCatalog getCatalog(URI uri) {
		return WebAppResourceRequest.call(request, (client) -> {
			return new GetAssociationCatalog(client, uri).get();
		});
	}

	/**
	 * Returns the friend's catalog for the given domain, or null when the domain is not one of the
	 * four or the friend's root services leave that catalog unset.
	 */
	private URI getCatalogPropertyURI(RootServices rootServices, URI domain) {
		if (AM.equals(domain)) {
			return rootServices.getAmCatalog();
		}
		else if (CM.equals(domain)) {
			return rootServices.getCmCatalog();
		}
		else if (QM.equals(domain)) {
			return rootServices.getQmCatalog();
		}
		else if (RM.equals(domain)) {
			return rootServices.getRmCatalog();
		}
		return null;
	}

	/**
	 * The collection is wrapped by DorlenexProcess.GenericEntities.forAssociationTypes and the
	 * response is built against the current request and headers.
	 */
	private Response toResponse(Collection<AssociationType> associationTypes) {
		return OslcResponses.ok(DorlenexProcess.GenericEntities.forAssociationTypes(associationTypes)).build(request, headers);
	}

}
