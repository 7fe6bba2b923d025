/*
 * Serves the administrator endpoints under /process/scheme that list, create, read, update and
 * delete process schemes, report supported and native link types, and read or change which project
 * areas are bound to a scheme. Each endpoint first calls validateAdministratorAccess. Lookups go
 * through getExistingScheme, and store failures are turned into OslcError exceptions logged
 * through LOGGER. Project area listings are built from a ProjectAreaSet filled by
 * loadAllProjectAreasFromStore, which pairs a reduced copy of each accessible project area with
 * the identifier of its bound scheme. Write endpoints record audit events only after the matching
 * store call returns. The injected request and headers are shared by all methods for URI building,
 * body parsing and response negotiation.
 */
package com.dorlenex.oslc.server.process.scheme.services;

import com.dorlenex.oslc.app.jazz.model.JazzNetProcess;
import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.core.nls.Article;
import com.dorlenex.oslc.server.core.nls.Term;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.oslc.server.process.ProjectAreaStoreException;
import com.dorlenex.oslc.server.process.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicyFactory;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStoreException;
import com.dorlenex.oslc.server.process.scheme.model.NativeLinksScope;
import com.dorlenex.oslc.server.process.scheme.model.ProcessScheme;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicySet;
import com.dorlenex.oslc.server.process.scheme.model.DorlenexProcessScheme;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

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
import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The JAX-RS resource managing schemes:
 * GET,POST    /process/scheme
 * GET,PUT,DELETE    /process/scheme/{schemeId}
 * GET    /process/scheme/nativeLinksScope
 * POST,GET    /process/scheme/{schemeId}/project-area
 *
 */
@Path("/process/scheme")
public class ProcessSchemeService {

	/**
	 * Passed to OslcResponses.of whenever an OslcError is turned into a thrown exception.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ProcessSchemeService.class);

	/**
	 * Per-request injection: its URL is the base for scheme URIs, and it is handed to body
	 * parsing, access checks, container resolution and response building.
	 */
	@Context private HttpServletRequest request;
	@Context private HttpHeaders headers;

	/**
	 * Never returns null: a present scheme is returned, a store failure throws a server error with
	 * the cause attached, and an empty Optional falls through to the not-found error below.
	 */
	static ProcessScheme getExistingScheme(String identifier) {
		try {
			Optional<ProcessScheme> scheme = ProcessSchemeStore.getInstance().getScheme(identifier);
			if (scheme.isPresent()) {
				return scheme.get();
			}
		} catch (ProcessSchemeStoreException e) {
			String message = "An error occurred while reading an OSLC scheme from storage";
			OslcError error = OslcErrors.serverError(Errors.ProcessSchemeService_STORE_READ_BY_ID, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		// Reached only when the store answered normally but held no scheme with this identifier.
		String message = "No such OSLC scheme: " + identifier;
		OslcError error = OslcErrors.notFound(Errors.ProcessSchemeService_SCHEME_NOT_FOUND, message).build();
		throw OslcResponses.of(error, LOGGER).buildException();
	}

	/**
	 * Called at the start of every endpoint, before any store is read or written.
	 */
	private void validateAdministratorAccess() {
		OAuthServer.getInstance().validateAdministratorAccess(request);
	}

	/**
	 * The HashSet add returns false for a property definition already seen, so the first link type
	 * in factory order wins; for example A(P), B(Q), C(P) gives [A, B]. The stateful filter relies
	 * on the stream being sequential.
	 */
	private List<LinkType> getSupportedLinkTypes() throws LinkingTypesStoreException {
		Set<URI> propertyDefinitions = new HashSet<>();
		List<LinkType> processLinkTypes = ProcessSchemePolicyFactory.getProcessLinkTypes();
		// keep a single link type per property definition
		return processLinkTypes.stream()
				.filter(linkType -> propertyDefinitions.add(linkType.getPropertyDefinition()))
				.toList();
	}

	/**
	 * Returns the link types supported by the process engine, along with the native link types.
	 *
	 * @see ProcessSchemePolicyStore#getNativeLinkTypes()
	 */
	@GET
	@Path("nativeLinksScope")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getNativeLinksScope() {
		validateAdministratorAccess();
		NativeLinksScope scope = new NativeLinksScope();
		try {
			// Supported link types are added before the native ones read from the policy store.
			getSupportedLinkTypes().forEach(scope::addLinkType);
			ProcessSchemePolicyStore.getInstance().getNativeLinkTypes().forEach(scope::addNativeLinkType);
			return OslcResponses.ok(scope)
					.build(request, headers);
		} catch (ProcessSchemeStoreException | LinkingTypesStoreException e) {
			// A failure from either store is reported with the same unavailable-native-links
			// error.
			String message = "An error occurred while reading native link types";
			OslcError error = OslcErrors.serverError(Errors.ProcessSchemeService_UNAVAILABLE_NATIVE_LINKS, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Returns all schemes.
	 * When requested, the project areas bound to each scheme are added as a 'jazz_net_process:projectArea' property (see {@link ProjectArea}),
	 * and only present when at least one project area is bound to the scheme.
	 */
	@GET
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getSchemes(@QueryParam("includeProjectAreas") boolean includeProjectAreas) {
		validateAdministratorAccess();
	
		// Schemes are read first, so a store failure ends the request before project areas are
		// fetched.
		Collection<ProcessScheme> schemes = getSchemesFromStore();
		// Stays empty unless includeProjectAreas is set, in which case it is filled once and
		// shared by every scheme in the loop.
		ProjectAreaSet projectAreas = new ProjectAreaSet();
		
		if (includeProjectAreas) {
			// retrieve all project areas, and the scheme bound to each
			loadAllProjectAreasFromStore(projectAreas);
		}

		// update all schemes 'about' attribute
		for (ProcessScheme scheme : schemes) {
			// The request URL here is the collection, so the identifier is appended: a request to
			// .../process/scheme gives .../process/scheme/abc and .../process/scheme/abc/policy
			// for scheme abc.
			updateSchemeAbout(scheme, true);
			if (includeProjectAreas) {
				// One store pass serves every scheme; this call only filters the preloaded set in
				// memory.
				loadSchemeProjectAreas(scheme, projectAreas);
			}
		}

		return OslcResponses.ok(DorlenexProcessScheme.GenericEntities.forSchemes(schemes))
				.build(request, headers);
	}

	private void updateSchemeAbout(ProcessScheme scheme, boolean appendIdentifier) {
		// getRequestURL excludes the query string, so parameters such as includeProjectAreas never
		// reach the built URIs.
		UriBuilder builder = Uris.builder(URI.create(request.getRequestURL().toString()));
		if (appendIdentifier) {
			// Single-scheme endpoints pass false because their request URL already ends with the
			// scheme identifier.
			builder.path(scheme.getIdentifier());
		}
		scheme.setAbout(builder.build());
		// The builder is reused after building about, so the policy URI is always the about URI
		// followed by /policy.
		scheme.setSchemePolicy(builder.path("policy").build());
	}

	/**
	 * Retrieves all accessible project areas, along with the scheme bound to each of them.
	 */
	private void loadAllProjectAreasFromStore(ProjectAreaSet projectAreas) {
		try {
			for (ProjectArea projectArea : ProjectAreaStore.getInstance().getAccessibleProjectAreas()) {
				// send a copy holding only the exposed properties
				ProjectArea copy = new ProjectArea();
				copy.setAbout(projectArea.getAbout());
				copy.setTitle(projectArea.getTitle());
				copy.setArchived(projectArea.isArchived());
				copy.setIdentifier(projectArea.getIdentifier());
	
				// One store lookup per project area; the returned identifier is kept even if null,
				// and ProjectAreaSet compares it with Objects.equals, so an unbound area only
				// counts as available.
				String schemeIdentifier = ProcessSchemeStore.getInstance().getProjectAreaScheme(projectArea.getIdentifier());
				projectAreas.addProjectArea(projectArea.getIdentifier(), copy, schemeIdentifier);
			}
		} catch (WebApplicationException e) {
			// Already-built HTTP errors keep their own status instead of being wrapped; this catch
			// must stay ahead of the RuntimeException below, which would otherwise absorb it.
			throw e;

		} catch (ProjectAreaStoreException | ProcessSchemeStoreException | RuntimeException e) {
			// RuntimeException is included so any unexpected failure while iterating also ends as
			// the project-area fetch error.
			String message = "Retrieving OSLC projects failed.";
			OslcError error = OslcErrors.serverError(Errors.ProcessSchemeService_PROJECT_AREA_FETCH_FAILED, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}
	
	private void loadSchemeProjectAreas(ProcessScheme scheme, ProjectAreaSet projectAreas) {
		Collection<ProjectArea> associatedProjectAreas = projectAreas.getSchemeProjectAreas(scheme);
		// With no bound project areas the property is left unset rather than set to an empty
		// collection.
		if (!associatedProjectAreas.isEmpty()) {
			ResourceProperties.setObject(scheme, "http://jazz.net/ns/process#projectArea", associatedProjectAreas);
		}
	}
	
	private Collection<ProcessScheme> getSchemesFromStore() {
		try {
			// Failures become a server error, so callers always get a collection or an exception.
			return ProcessSchemeStore.getInstance().getSchemes();
			
		} catch (ProcessSchemeStoreException e) {
			String message = "An error occurred while reading OSLC schemes from storage";
			OslcError error = OslcErrors.serverError(Errors.ProcessSchemeService_UNAVAILABLE_SCHEMES, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Creates a new scheme.
	 *
	 * An empty scheme (zero property-policy) is created, unless a 'sourceId' scheme is specified as query parameter.
	 * In this case, the new scheme is a copy of the source scheme property-policies.
	 */
	@POST
	@Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response createScheme(
			@QueryParam("sourceId") String sourceId) {
		validateAdministratorAccess();
	
		// Title is the only property checked; any identifier sent in the body is replaced on the
		// next line.
		ProcessScheme scheme = OslcStreams.toEntity(ProcessScheme.class, request, headers);
		checkRequiredProperty("title", scheme.getTitle());
		// A random UUID makes the identifier server-assigned and unique per creation.
		scheme.setIdentifier(UUID.randomUUID().toString());
		// About and policy URIs are set before the scheme is stored and are reused as the Location
		// of the created response.
		updateSchemeAbout(scheme, true);
	
		try {
			ProcessScheme sourceScheme = null;
			// The source is resolved before addScheme, so an unknown sourceId ends with not found
			// and nothing is stored.
			if (sourceId != null) {
				sourceScheme = getExistingScheme(sourceId);
			}
			ProcessSchemeStore.getInstance().addScheme(scheme);

			// copy policies if requested
			if (sourceScheme != null) {
				ProcessSchemePolicyStore store = ProcessSchemePolicyStore.getInstance();
				// Policies are read under the source identifier and written under the new one,
				// with an empty removal list since the new scheme has none yet.
				Map<ProcessSchemePolicyStore.PolicyKey, String> policiesToCopy = store.getPolicies(sourceScheme.getIdentifier());
				// An empty source policy map skips the write, leaving the copy with zero
				// property-policies.
				if (!policiesToCopy.isEmpty()) {
					store.updatePolicies(scheme.getIdentifier(), Collections.emptyList(), policiesToCopy);
				}
			}

		} catch (ProcessSchemeStoreException e) {
			String message = "An error occurred while writing an OSLC scheme in storage";
			OslcError error = OslcErrors.serverError(Errors.ProcessSchemeService_STORE_ADD, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		// audit trail
		AuditStore.getInstance().store(AuditEvents.schemeCreated(scheme));

		// Reached only after the scheme and any copied policies were stored and the creation was
		// audited.
		return OslcResponses.created(scheme.getAbout(), scheme) //
				.alertSuccess(NLS.bind(Messages.getInstance().ProcessSchemeService_SUCCESS_CREATE, scheme.getTitle())) //
				.build(request, headers);
	}

	/**
	 * Returns an existing scheme.
	 * When requested, the bound project areas are added as a 'jazz_net_process:projectArea' property (see {@link ProjectArea}).
	 */
	@GET
	@Path("{schemeId}")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getScheme(@PathParam("schemeId") String schemeId, @QueryParam("includeProjectAreas") boolean includeProjectAreas) {
		validateAdministratorAccess();
		ProcessScheme scheme = getExistingScheme(schemeId);
		// The request URL already ends with schemeId, so .../process/scheme/abc becomes the about
		// URI unchanged.
		updateSchemeAbout(scheme, false);
		if (includeProjectAreas) {
			// All accessible project areas are loaded even though only those bound to this scheme
			// are kept.
			ProjectAreaSet projectAreas = new ProjectAreaSet();
			// retrieve all project areas, and the scheme bound to each
			loadAllProjectAreasFromStore(projectAreas);
			loadSchemeProjectAreas(scheme, projectAreas);
		}
		return OslcResponses.ok(scheme)
				.build(request, headers);
	}

	/**
	 * Update an existing scheme 'title', 'description' and 'usage' properties.
	 */
	@PUT
	@Path("{schemeId}")
	@Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response updateScheme(@PathParam("schemeId") String schemeId) {
		validateAdministratorAccess();
		ProcessScheme scheme = getExistingScheme(schemeId);
		// The clone is taken before any change, so the audit event compares the stored state with
		// the updated one.
		ProcessScheme oldScheme = Resources.clone(scheme);
	
		// The body is parsed and its title checked before the stored scheme is modified, so a bad
		// request leaves it untouched.
		ProcessScheme newScheme = OslcStreams.toEntity(ProcessScheme.class, request, headers);
		checkRequiredProperty("title", newScheme.getTitle());
		updateSchemeAbout(scheme, false);

		// Only title and description are copied unconditionally; other body properties are ignored
		// except usage below.
		scheme.setTitle(newScheme.getTitle());
		scheme.setDescription(newScheme.getDescription());
	
		// Empty by default, so the un-binding loop is skipped when the default flag does not
		// change.
		Collection<ProcessScheme> previousDefaultSchemes = Collections.emptyList();
		// Usage is copied only when the body marks the scheme as default and it is not yet
		// default; a body without default usage leaves the stored usage as it is.
		if (newScheme.isDefaultScheme() && !scheme.isDefaultScheme()) {
			scheme.setUsage(newScheme.getUsage());
			
			// prepare to un-bind the previous default scheme(s)
			previousDefaultSchemes = getSchemesFromStore().stream()
					.filter(ProcessScheme::isDefaultScheme)
					.toList();
		}
		
		// Writes run one after another: if a store call fails, earlier writes and their audit
		// events stay in place and the request ends with the update error.
		try {
			// un-bind old default scheme(s)
			for (ProcessScheme oldProcessDefaultScheme : previousDefaultSchemes) {
				// The clone keeps the original object intact, so the audit event shows usage
				// before and after.
				ProcessScheme noLongerDefaultScheme = Resources.clone(oldProcessDefaultScheme);
				// Clearing usage is what removes the default flag from the previous default
				// scheme.
				noLongerDefaultScheme.setUsage(null);
				ProcessSchemeStore.getInstance().updateScheme(noLongerDefaultScheme);

				// audit trail for un-bound old default scheme
				AuditStore.getInstance().store(AuditEvents.schemeChanged(oldProcessDefaultScheme, noLongerDefaultScheme));
			}

			// update the scheme
			ProcessSchemeStore.getInstance().updateScheme(scheme);

			// audit trail for the scheme
			AuditStore.getInstance().store(AuditEvents.schemeChanged(oldScheme, scheme));

		} catch (ProcessSchemeStoreException e) {
			String message = "An error occurred while writing an OSLC scheme in storage";
			OslcError error = OslcErrors.serverError(Errors.ProcessSchemeService_STORE_UPDATE, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		// The response carries the scheme as updated in memory, including the recomputed about and
		// policy URIs.
		return OslcResponses.ok(scheme) //
				.alertSuccess(NLS.bind(Messages.getInstance().ProcessSchemeService_SUCCESS_UPDATE, scheme.getTitle())) //
				.build(request, headers);
	}

	/**
	 * Deletes an existing scheme.
	 *
	 * Associated project areas must be un-bound before, and the default scheme cannot be deleted.
	 */
	@DELETE
	@Path("{schemeId}")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response deleteScheme(@PathParam("schemeId") String schemeId) {
		validateAdministratorAccess();
	
		ProcessScheme scheme = getExistingScheme(schemeId);
	
		// Refused with 409 Conflict before any store change.
		if (scheme.isDefaultScheme()) {
			String message = Messages.getInstance().ProcessSchemeService_STORE_DELETE_DEFAULT;
			OslcError error = OslcErrors.status(Response.Status.CONFLICT, Errors.ProcessSchemeService_STORE_DELETE_DEFAULT,  message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	
		// Also refused with 409 while the store lists any project area bound to this scheme.
		if (hasAssociatedProjectAreas(scheme)) {
			// The project term is inserted with an indefinite article in plural form into the
			// localized message.
			String projectTerm = Article.INDEFINITE.plural(Term.PROJECT);
			String message = NLS.bind(Messages.getInstance().ProcessSchemeService_STORE_DELETE_PROJECTS_ASSOCIATED, projectTerm);
			OslcError error = OslcErrors.status(Response.Status.CONFLICT, Errors.ProcessSchemeService_STORE_DELETE_PROJECTS_ASSOCIATED, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		try {
			// Policies are removed before the scheme itself; a failure in either call ends with
			// the delete error and no audit event.
			ProcessSchemePolicyStore.getInstance().removePolicies(schemeId);
			ProcessSchemeStore.getInstance().removeScheme(schemeId);
		} catch (ProcessSchemeStoreException e) {
			String message = "An error occurred while deleting an OSLC scheme in storage";
			OslcError error = OslcErrors.serverError(Errors.ProcessSchemeService_STORE_DELETE, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		// audit trail
		AuditStore.getInstance().store(AuditEvents.schemeDeleted(scheme));

		// The scheme read before deletion supplies the title for the success message.
		return OslcResponses.ok()
				.alertSuccess(NLS.bind(Messages.getInstance().ProcessSchemeService_SUCCESS_DELETE, scheme.getTitle()))
				.build(request, headers);
	}

	private boolean hasAssociatedProjectAreas(ProcessScheme scheme) {
		try {
			// True when the store lists at least one project area bound to this scheme identifier.
			return !ProcessSchemeStore.getInstance().getSchemeProjectAreas(scheme.getIdentifier()).isEmpty();
		} catch (ProcessSchemeStoreException e) {
			String message = "An error occurred while reading OSLC scheme project areas from storage";
			OslcError error = OslcErrors.serverError(Errors.ProcessSchemeService_SCHEME_PROJECT_AREA_FETCH_FAILED, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Returns the project areas bound to the scheme, or the ones not bound to it when 'availableProjectAreas' is set.
	 */
	@GET
	@Path("{schemeId}/project-area")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getSchemeProjectAreas(@PathParam("schemeId") String schemeId, @QueryParam("availableProjectAreas") boolean availableProjectAreas) {
		validateAdministratorAccess();
		// Resolved first so an unknown scheme gives not found before project areas are loaded.
		ProcessScheme scheme = getExistingScheme(schemeId);
	
		ProjectAreaSet allProjectAreas = new ProjectAreaSet();
		loadAllProjectAreasFromStore(allProjectAreas);

		Collection<ProjectArea> retainedProjectAreas;
		// Available means bound to another scheme or to none, so the two answers together cover
		// every accessible project area.
		if (availableProjectAreas) {
			// exclude projects already associated with current scheme
			retainedProjectAreas = allProjectAreas.getAvailableProjectAreas(scheme);
			
		} else {
			// associated projects
			retainedProjectAreas = allProjectAreas.getSchemeProjectAreas(scheme);
		}

		return OslcResponses.ok(JazzNetProcess.GenericEntities.forProjectAreas(retainedProjectAreas))
				.build(request, headers);
	}

	/**
	 * Updates the project areas bound to specified scheme.
	 */
	@POST
	@Path("{schemeId}/project-area")
	@Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response updateSchemeProjectAreas(@PathParam("schemeId") String schemeId) {
		validateAdministratorAccess();
		ProcessScheme scheme = getExistingScheme(schemeId);

		// The body is read as a project area whose service providers carry the identifiers of the
		// project areas to bind.
		ProjectArea entity = OslcStreams.toEntity(ProjectArea.class, request, headers);
		List<String> projectAreaIdentifiers = Arrays.stream(entity.getServiceProviders())
				.map(ServiceProvider::getIdentifier)
				.toList();

		// Every identifier is resolved before any binding changes, so one unknown identifier fails
		// the whole request with bad request.
		Map<String, ApplicationContainer> projects = new HashMap<>();
		for (String projectAreaIdentifier : projectAreaIdentifiers) {
			Optional<ApplicationContainer> project = ApplicationArtifactResolver.getInstance().resolveContainer(projectAreaIdentifier, request);
			if (project.isPresent()) {
				projects.put(projectAreaIdentifier, project.get());
			} else {
				String message = "No such project area: " + projectAreaIdentifier;
				OslcError error = OslcErrors.badRequest(Errors.ProcessSchemeService_PROJECT_AREA_NOT_FOUND,  message).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		}

		try {
			Map<String, ProcessScheme> schemes = new HashMap<>();
			Map<String, List<String>> oldSchemeProjects = new HashMap<>();
			// iterate over project-areas and change the scheme bound to them
			for (String projectAreaIdentifier : projectAreaIdentifiers) {
				// Areas already bound to this scheme are skipped with no write or audit event; a
				// duplicate identifier in the body is skipped the same way on its second pass.
				String oldSchemeIdentifier = ProcessSchemeStore.getInstance().getProjectAreaScheme(projectAreaIdentifier);
				if (!Objects.equals(oldSchemeIdentifier, schemeId)) {
					ProcessSchemeStore.getInstance().setProjectAreaScheme(projectAreaIdentifier, schemeId);

					// remember the projects moved from each old scheme
					oldSchemeProjects.computeIfAbsent(oldSchemeIdentifier, s -> new ArrayList<>()).add(projectAreaIdentifier);

					// store project bound scheme changed event
					if (!schemes.containsKey(oldSchemeIdentifier)) {
						ProcessScheme oldScheme = ProcessSchemeStore.getInstance().getScheme(oldSchemeIdentifier).orElse(null);
						schemes.put(oldSchemeIdentifier, oldScheme);
					}
					ProcessScheme oldScheme = schemes.get(oldSchemeIdentifier);
					ApplicationContainer project = projects.get(projectAreaIdentifier);
					AuditStore.getInstance().store(AuditEvents.projectSchemeChanged(project, oldScheme, scheme));
				}
			}
			
			// Policies are left alone when no project area actually moved.
			if (!oldSchemeProjects.isEmpty()) {
				// new scheme policies
				ProcessSchemePolicyStore policyStore = ProcessSchemePolicyStore.getInstance();
				Map<ProcessSchemePolicyStore.PolicyKey, String> newPolicies = policyStore.getPolicies(schemeId);
				
				// update the policies of the projects moved from each old scheme
				for (Map.Entry<String, List<String>> entry : oldSchemeProjects.entrySet()) {
					// One pass per previous scheme: P1 and P2 moved from A and P3 from B give
					// updateTo with [P1, P2] and then with [P3], both against the new scheme's
					// policies.
					ProcessSchemePolicySet oldPolicySet = ProcessSchemePolicySet.fromStore(entry.getKey(), policyStore);
					oldPolicySet.updateTo(schemeId, newPolicies, entry.getValue());
				}
			}
		} catch (ProcessSchemeStoreException e) {
			String message = "An error occurred while associating project areas to an OSLC scheme in storage";
			OslcError error = OslcErrors.serverError(Errors.ProcessSchemeService_STORE_PROJECT_AREAS, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		return OslcResponses.ok()
				.alertSuccess(NLS.bind(Messages.getInstance().ProcessSchemeService_SUCCESS_ASSIGN, scheme.getTitle()))
				.build(request, headers);
	}

	/**
	 * Rejects a value that Strings.isEmpty reports as empty with a bad request naming the
	 * property.
	 */
	private static void checkRequiredProperty(String propertyName, String propertyValue) {
		if (Strings.isEmpty(propertyValue)) {
			String message = "Scheme " + propertyName + " must not be empty";
			OslcError error = OslcErrors.badRequest(Errors.ProcessSchemeService_STRING_PROPERTY_UNDEFINED, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	// defines a set of project areas and allows to query per project area scheme
	private static class ProjectAreaSet {

		/**
		 * Keyed by project area identifier; a later add with the same identifier replaces the
		 * stored copy here.
		 */
		private final Map<String, ProjectArea> identifierToProjectArea = new HashMap<>();
		/**
		 * Maps each stored copy to the identifier of its bound scheme, which may be null; both
		 * queries below read only this map.
		 */
		private final Map<ProjectArea, String> projectToSchemeIdentifier = new HashMap<>();

		private void addProjectArea(String projectAreaIdentifier, ProjectArea projectArea, String schemeIdentifier) {
			identifierToProjectArea.put(projectAreaIdentifier, projectArea);
			projectToSchemeIdentifier.put(projectArea, schemeIdentifier);
		}

		/**
		 * Returns the project areas whose bound identifier equals the scheme's, in HashMap
		 * iteration order rather than sorted.
		 */
		private Collection<ProjectArea> getSchemeProjectAreas(ProcessScheme scheme) {
			return projectToSchemeIdentifier.entrySet().stream()
					.filter(e -> Objects.equals(e.getValue(), scheme.getIdentifier()))
					.map(Map.Entry::getKey)
					.toList();
		}

		/**
		 * The complement of getSchemeProjectAreas, including project areas whose bound identifier
		 * is null.
		 */
		private Collection<ProjectArea> getAvailableProjectAreas(ProcessScheme scheme) {
			return projectToSchemeIdentifier.entrySet().stream()
					.filter(e -> !Objects.equals(e.getValue(), scheme.getIdentifier()))
					.map(Map.Entry::getKey)
					.toList();
		}
	}
}
