/*
 * Serves the REST resource for a project area's associations: listing them, adding new ones,
 * deleting them by identifier, and listing the OAuth friends visible to that project area. Each
 * handler takes data from the request, checks access where it changes or exposes data, calls the
 * association, scheme or OAuth stores, and returns an OSLC response in the negotiated format.
 * Write handlers run checkPermission first, then validation, then storage. Store and validation
 * failures become OSLC error objects, which OslcResponses turns into thrown exceptions or returned
 * error responses. Association and scheme URIs are built from the current request URL, so they
 * follow the host and context path the client used.
 */
package com.dorlenex.oslc.server.process.services;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociations;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.oauth.Friends;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.core.nls.Article;
import com.dorlenex.oslc.server.core.nls.Term;
import com.dorlenex.oslc.server.internal.oauth.FriendProviderImpl;
import com.dorlenex.oslc.server.internal.util.FriendIconFetcher;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.oslc.server.oauth.model.DorlenexOAuth;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStore;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStoreException;
import com.dorlenex.oslc.server.process.internal.ContainerFriendProvider;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.model.AssociationType;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStoreException;
import com.dorlenex.oslc.server.process.scheme.model.ProcessScheme;
import com.dorlenex.oslc.server.process.scheme.model.DorlenexProcessScheme;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The projectAreaId template segment is bound to the projectAreaId parameter of every handler,
 * including the nested friend path.
 */
@Path("/process/project-area/{projectAreaId}/association")
public class ProjectAreaAssociationService {

    /**
     * Passed to OslcResponses.of whenever an error is turned into a response or exception, and
     * used for the missing-scheme warning.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectAreaAssociationService.class);

    /**
     * Injected per request by JAX-RS; its request URL is the base for every association and scheme
     * URI built here.
     */
    @Context
    private HttpServletRequest request;
    /**
     * Passed with the request to OslcStreams and OslcResponses to parse the body and pick the
     * response format.
     */
    @Context
    private HttpHeaders headers;

    @GET
    @Produces({ "application/rdf+xml",
        "application/xml",
        "text/xml",
        "application/json",
        "application/ld+json",
        "text/turtle" })
    public Response getAssociations(@PathParam("projectAreaId") String projectAreaId) {

        // retrieve all associations of this project area
        Collection<ProjectAreaAssociation> associations = getAllAssociations(projectAreaId);

        // wrap them in a ProjectAreaAssociations resource
        ProjectAreaAssociations projectAreaAssociations = new ProjectAreaAssociations();
        for (ProjectAreaAssociation association : associations) {
            projectAreaAssociations.addAssociation(association);
        }

        // Runs on the same association objects just added to the wrapper, and is skipped when the
        // project area has no associations.
        fetchFriendIcons(associations);

        // add an explicit link to the project area scheme
        Link schemeLocation = getProjectAreaScheme(projectAreaId);
        // The scheme link is attached as an extra RDF property on the wrapper, labelled with the
        // scheme title when one is found.
        ResourceProperties.setLink(projectAreaAssociations, DorlenexProcessScheme.qname("http://www.dorlenex.com/ns/process/scheme#scheme"), schemeLocation);

        return OslcResponses.ok(projectAreaAssociations).build(request, headers);
    }

    /**
     * Asks the scheme store which scheme belongs to the project area, then builds a link to it. A
     * scheme that cannot be loaded still yields a link, only without a label. Store failures are
     * thrown as a server error rather than returned.
     */
    private Link getProjectAreaScheme(String projectAreaIdentifier) {
        try {
            // retrieves project area scheme
            String schemeIdentifier = ProcessSchemeStore.getInstance().getProjectAreaScheme(projectAreaIdentifier);

            // prepare a link to that scheme
            Link schemeLocation = new Link(getSchemeLocation(schemeIdentifier));

            // retrieve scheme and add title in link
            Optional<ProcessScheme> scheme = ProcessSchemeStore.getInstance().getScheme(schemeIdentifier);
            // A missing scheme is not an error here; the caller still gets a usable link, and only
            // a warning is logged.
            if (scheme.isPresent()) {
                schemeLocation.setLabel(scheme.get().getTitle());
            } else {
                LOGGER.warn("The OSLC scheme {} for project area {} was not found", schemeIdentifier, projectAreaIdentifier);
            }
            return schemeLocation;
        } catch (ProcessSchemeStoreException e) {
            String message = "An error occurred while reading an OSLC scheme in storage";
            OslcError error = OslcErrors.serverError(Errors.ProjectAreaAssociationService_PROJECT_AREA_SCHEME, message).build();
            // Thrown, not returned, so the caller's handler is aborted.
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    private URI getSchemeLocation(String schemeId) {
        // The inline comment shows the URL shape this handler sees; the trailing text is cut at
        // the first "/process/".
        String requestUrl = request.getRequestURL().toString(); // http://host:port/context/process/project-area/pid/association
        return Uris.builder(URI.create(requestUrl.substring(0, requestUrl.indexOf("/process/")))).path("/process/scheme").path(schemeId).build();
    }

    @POST
    @Consumes({ "application/rdf+xml", "application/json", "application/ld+json",
        "text/turtle" })
    @Produces({ "application/rdf+xml",
        "application/xml",
        "text/xml",
        "application/json",
        "application/ld+json",
        "text/turtle" })
    public Response addAssociations(@PathParam("projectAreaId") String projectAreaId) {
        // Parses the body into a ProjectAreaAssociations resource, using the content type from the
        // request headers.
        ProjectAreaAssociations entity = OslcStreams.toEntity(ProjectAreaAssociations.class, request, headers);
        try {
            // Arrays.asList wraps the parsed array, so an empty array reaches verifyAssociations,
            // which rejects it.
            return addAssociations(projectAreaId, Arrays.asList(entity.getAssociations()));
        } catch (LinkingTypesStoreException e) {
            String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_LINK_TYPES;
            OslcError error = OslcErrors.serverError(Errors.ProjectAreaAssociationService_ERROR_LINKING_TYPES_STORE_ADD_ASSOCIATION, message)
                    .cause(e)
                    .build();
            return OslcResponses.of(error, LOGGER).build(request, headers);
        }
    }

    /**
     * Order matters: the permission check and full validation run before anything is stored, so a
     * bad entry in the batch leaves storage unchanged. Icons are then fetched for the stored
     * results, and the success alert names the first provider.
     */
    private Response addAssociations(String projectAreaId,
            Collection<ProjectAreaAssociation> associations) throws LinkingTypesStoreException {
        checkPermission(projectAreaId);
        verifyAssociations(projectAreaId, associations);
        Collection<ProjectAreaAssociation> created = storeAssociations(projectAreaId, associations);

        fetchFriendIcons(created);
        // The collection is known to be non-empty here, because verifyAssociations rejects an
        // empty one. storeAssociations kept each provider's title when it replaced the provider,
        // so this is the title the client sent.
        String sp = associations.iterator().next().getServiceProvider().getTitle();
        String successMessage = NLS.bind(Messages.getInstance().ProjectAreaAssociationService_SUCCESS_ADD, new Object[] { sp });
        return OslcResponses.ok().alertSuccess(successMessage).build(request, headers);
    }

    @DELETE
    @Produces({ "application/rdf+xml",
        "application/xml",
        "text/xml",
        "application/json",
        "application/ld+json",
        "text/turtle" })
    public Response deleteAssociations(@PathParam("projectAreaId") String projectAreaId,
            @QueryParam("identifier") List<String> identifiers) {

        // Access is checked before any deletion is attempted.
        checkPermission(projectAreaId);
        // With no "identifier" query parameters the list is empty, and the store decides what that
        // removes.
        Collection<ProjectAreaAssociation> associations = deleteAssociationFromStore(projectAreaId, identifiers);
        // A null or empty result still gives a plain 200, so repeating a delete does not fail;
        // only a real removal adds the success alert.
        if (associations == null || associations.isEmpty()) {
            // Nothing or Object was already deleted
            //
            return OslcResponses.ok().build(request, headers);
        }

        String successMessage = Messages.getInstance().ProjectAreaAssociationService_SUCCESS_DELETE;
        return OslcResponses.ok().alertSuccess(successMessage).build(request, headers);
    }

    @GET
    @Path("friend")
    @Produces({ "application/rdf+xml",
        "application/xml",
        "text/xml",
        "application/json",
        "application/ld+json",
        "text/turtle" })
    public Response getFriends(@PathParam("projectAreaId") String projectAreaId) {
        // Friends are only listed for a project area the caller can edit.
        checkPermission(projectAreaId);

        FriendProvider storeFriendProvider = OAuthServer.getInstance().getFriendProvider();
        // Wraps the server-wide friend provider in one scoped to this project area before the
        // friends are turned into resources.
        FriendProvider containerFriendProvider = ContainerFriendProvider.of(projectAreaId, storeFriendProvider);
        Collection<Friend> friends = FriendProviderImpl.getFriendResources(containerFriendProvider);
        return OslcResponses.ok(DorlenexOAuth.GenericEntities.forFriends(friends)).build(request, headers);
    }

    /**
     * An area that does not resolve and one the caller cannot edit are reported the same way, as
     * 404 Not Found. This hides the area's existence from users who may not edit it. It is
     * protected, so subclasses can override it.
     */
    protected void checkPermission(String projectAreaId) {
        ApplicationArtifactResolver appResolver = ApplicationArtifactResolver.getInstance();

        // the project must exist and be editable, otherwise it is reported as not found
        Optional<ApplicationContainer> project = appResolver.resolveContainer(projectAreaId, request);
        if (!project.isPresent() || !appResolver.isEditable(project.get(), request)) {
            String projectTerm = Article.DEFINITE.capitalizedSingular(Term.PROJECT);
            String message = NLS.bind(Messages.getInstance().ProjectAreaAssociationService_MISSING_PROJECT, new Object[] { projectTerm, projectAreaId });
            OslcError error = OslcErrors.notFound(Errors.ProjectAreaAssociationService_MISSING_PROJECT, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Its only use here is validation. An unknown identifier makes AssociationType.forIdentifier
     * throw IllegalArgumentException, which becomes a 400 carrying that exception's message.
     */
    private AssociationType parseAssociationType(String identifier) throws LinkingTypesStoreException {
        try {
            return AssociationType.forIdentifier(identifier);
        } catch (IllegalArgumentException e) {
            OslcError error = OslcErrors.badRequest(Errors.ProjectAreaAssociationService_ASSOCIATION_TYPE_UNKNOWN, e.getMessage()).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Checks each incoming association in order: link type present, provider with an about URI, at
     * least one details URI, known link type, and no stored duplicate. The first failure throws a
     * 400 and aborts the whole request. Stored associations are read once, before the loop.
     */
    private void verifyAssociations(String projectAreaId, Collection<ProjectAreaAssociation> associations) throws LinkingTypesStoreException {
        if (associations.isEmpty()) {
            String message = "At least one association type must be sent.";
            OslcError error = OslcErrors.badRequest(Errors.ProjectAreaAssociationService_NO_ASSOCIATION_TYPE, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        Collection<ProjectAreaAssociation> storedAssociations = getAllAssociations(projectAreaId);
        for (ProjectAreaAssociation association : associations) {
            if (Strings.isEmpty(association.getLinkType())) {
                String message = "Association link-type must not be empty";
                OslcError error = OslcErrors.badRequest(Errors.ProjectAreaAssociationService_ENTITY_TYPE_UNDEFINED, message).build();
                throw OslcResponses.of(error, LOGGER).buildException();
            }
            ServiceProvider sp = association.getServiceProvider();

            if (sp != null && sp.getAbout() != null) {
                // This check is what makes getDetails safe later, since that method takes element
                // 0 of the details array.
                if (sp.getDetails() == null || sp.getDetails().length == 0) {
                    String title = sp.getTitle();
                    String message = NLS.bind("ServiceProvider ''{0}'' must define at least one oslc:details URI.", new Object[] { title });
                    OslcError error = OslcErrors.badRequest(Errors.ProjectAreaAssociationService_PROVIDER_DETAILS_UNDEFINED, message).build();
                    throw OslcResponses.of(error, LOGGER).buildException();
                }

                // make sure that the association type is known
                parseAssociationType(association.getLinkType());
            } else {
                String message = "Association ServiceProvider must not be empty";
                OslcError error = OslcErrors.badRequest(Errors.ProjectAreaAssociationService_PROVIDER_UNDEFINED, message).build();
                throw OslcResponses.of(error, LOGGER).buildException();
            }

            // A duplicate is an existing association with the same link type and the same provider
            // about URI. Titles and details are ignored in the match.
            Optional<ProjectAreaAssociation> existingAssociation = storedAssociations.stream()
                    .filter(sa -> association.getLinkType().equals(sa.getLinkType()) && sp.getAbout().equals(sa.getServiceProvider().getAbout())).findFirst();
            if (existingAssociation.isPresent()) {
                OslcError error = createDuplicateAssociationError(existingAssociation.get());
                throw OslcResponses.of(error, LOGGER).buildException();
            }
        }
    }

    /**
     * Reads the stored associations and gives each an about URI. Store read failures are thrown as
     * a 500.
     */
    private Collection<ProjectAreaAssociation> getAllAssociations(String projectAreaId) {
        try {
            Collection<ProjectAreaAssociation> associations = ProjectAreaAssociationStore.getInstance().getAssociations(projectAreaId);

            // set associations' URIs
            for (ProjectAreaAssociation association : associations) {
                // getRequestURL returns a fresh buffer on each call, so appending does not change
                // the request. Example: ".../p1/association" with identifier "a7" becomes
                // ".../p1/association/a7".
                String about = request.getRequestURL().append('/').append(association.getIdentifier()).toString();
                association.setAbout(URI.create(about));
            }
            return associations;
        } catch (ProjectAreaAssociationStoreException e) {
            String message = "An error occurred while reading project area associations from storage";
            OslcError error = OslcErrors.serverError(Errors.ProjectAreaAssociationService_STORE_READ, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Mutates the incoming association objects in place before handing them to the store. This is
     * why the POST handler can still read provider titles from its original collection afterwards.
     */
    private Collection<ProjectAreaAssociation> storeAssociations(String projectAreaId, Collection<ProjectAreaAssociation> associations) {
        // Store a minimal representation:
        // a) a new identifier
        // b) an about URI derived from the request URL
        // c) only the provider's about URI, title and first details URI
        for (ProjectAreaAssociation association : associations) {
            // Any identifier the client sent is overwritten, so the server alone chooses
            // identifiers.
            association.setIdentifier(UUID.randomUUID().toString());

            // set association URI
            association.setAbout(URI.create(request.getRequestURL().append('/').append(association.getIdentifier()).toString()));

            ServiceProvider minimalProvider = new ServiceProvider();
            minimalProvider.setAbout(association.getServiceProvider().getAbout());
            minimalProvider.setTitle(association.getServiceProvider().getTitle());
            // Only the first details URI is kept; verifyAssociations guarantees there is one.
            minimalProvider.setDetails(new URI[] { getDetails(association.getServiceProvider()) });

            association.setServiceProvider(minimalProvider);
        }
        try {
            Collection<ProjectAreaAssociation> storedAssociations = ProjectAreaAssociationStore.getInstance().addAssociations(projectAreaId, associations);
            // make sure a scheme is created
            getProjectAreaScheme(projectAreaId);
            return storedAssociations;
        } catch (ProjectAreaAssociationStoreException e) {
            String message = "An error occurred while adding project area association to storage";
            OslcError error = OslcErrors.serverError(Errors.ProjectAreaAssociationService_STORE_ADD, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    private Collection<ProjectAreaAssociation> deleteAssociationFromStore(String projectAreaId, Collection<String> identifiers) {
        try {
            // The store returns the associations it removed; the DELETE handler uses that result
            // to choose its response.
            return ProjectAreaAssociationStore.getInstance().deleteAssociations(projectAreaId, identifiers);
        } catch (ProjectAreaAssociationStoreException e) {
            String message = "An error occurred while deleting project area association from storage";
            OslcError error = OslcErrors.serverError(Errors.ProjectAreaAssociationService_STORE_DELETE, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    private URI getDetails(ServiceProvider serviceProvider) {
        // Expects a non-empty details array. Every caller in this class passes a provider already
        // checked by verifyAssociations.
        return serviceProvider.getDetails()[0];
    }

    private OslcError createDuplicateAssociationError(ProjectAreaAssociation association) throws LinkingTypesStoreException {
        Messages messages = Messages.getInstance();
        // Resolves the stored link type to its display title. This call is not wrapped, so an
        // IllegalArgumentException here would propagate unchanged.
        String associationTitle = AssociationType.forIdentifier(association.getLinkType()).getTitle();
        // The message names the association type title and the stored provider's title.
        String message = NLS.bind(messages.ProjectAreaAssociationService_DUPLICATE, new Object[] { associationTitle, association.getServiceProvider().getTitle() });
        return OslcErrors.badRequest(Errors.ProjectAreaAssociationService_DUPLICATE, message).build();
    }

    private void fetchFriendIcons(Collection<ProjectAreaAssociation> associations) {
        if (associations.isEmpty()) {
            return;
        }

        // Builds a lookup over all friends currently known to the OAuth server, keyed by the URIs
        // that getFriend accepts.
        FriendProvider friendProvider = Friends.createFriendProvider(OAuthServer.getInstance().getFriendProvider().getFriends());

        // Maps an association to the root services URI of the friend that matches its provider's
        // about URI, or to empty when no friend matches.
        Function<ProjectAreaAssociation, Optional<URI>> rootServicesProvider = (a) -> {
            URI serviceProvider = a.getServiceProvider().getAbout();
            return friendProvider.getFriend(serviceProvider).map(com.dorlenex.oslc.client.oauth.Friend::getRootServices);
        };

        // The fetcher gets both the associations and the lookup, and it is started with a direct
        // run() call on the calling thread.
        new FriendIconFetcher(associations, rootServicesProvider).run();
    }
}
