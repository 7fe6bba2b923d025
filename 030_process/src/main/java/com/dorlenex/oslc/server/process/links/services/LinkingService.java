package com.dorlenex.oslc.server.process.links.services;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.LinkingType;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.LinkingArtifact;
import com.dorlenex.oslc.server.process.internal.LinksValidator;
import com.dorlenex.oslc.server.process.internal.OslcUriConverter;
import com.dorlenex.oslc.server.process.internal.links.services.GetLinkCompact;
import com.dorlenex.oslc.server.process.internal.links.services.GetLinkingScope;
import com.dorlenex.oslc.server.process.internal.links.services.GetLinkingScopeExplanation;
import com.dorlenex.oslc.server.process.internal.links.services.GetLinkingTarget;
import com.dorlenex.oslc.server.process.internal.links.services.GetSupportedLinkingTypes;
import com.dorlenex.oslc.server.process.internal.links.services.PostLink;
import com.dorlenex.oslc.server.process.internal.links.services.PostLinkingScope;
import com.dorlenex.oslc.server.process.internal.links.services.ValidateLinkingScope;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicies;
import com.dorlenex.oslc.server.process.links.model.ContainerScope;
import com.dorlenex.oslc.server.process.links.model.LinkingContext;
import com.dorlenex.oslc.server.process.links.model.LinkingRawResources;
import com.dorlenex.oslc.server.process.links.model.LinkingScreeningContext;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicySet;
import com.dorlenex.oslc.server.util.LocalResourceDispatcher;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is abstract. A concrete subclass must implement createLocalLink, and may override the
 * customize and hint hooks, which default to no change.
 */
@Path("/process/linking")
public abstract class LinkingService {

	/**
	 * This logger is passed to OslcResponses so that error responses built here are logged under
	 * this class.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(LinkingService.class);

	/**
	 * These context fields are injected by the JAX-RS runtime and are handed to each service
	 * object this class creates.
	 */
	@Context
	private HttpServletRequest request;

	@Context
	private HttpServletResponse response;

	@Context
	private HttpHeaders headers;

	/**
	 * <p>
	 * Lists available scopes for linking.
	 * </p>
	 * <p>
	 * Override this method to add, change or remove scopes from the computed list based on the linking context. {@code scopes}
	 * is the computed list, {@code artifact} is the source artifact of the linking operation and {@code container} is the
	 * container of the artifact.
	 * </p>
	 * */
	protected void customizeScopes(Collection<ContainerScope> scopes, ApplicationArtifact artifact, ApplicationContainer container) {
		/* nothing to do */
	}

	/**
	 * <p>
	 * Provides feedback to be associated with the already computed and cached scopes list.
	 * </p>
	 * <p>
	 * Override this method to provide feedback information associated with the scopes list content and other context that does affect
	 * the content of the convenience dialog. {@code linkingType} is the {@link LinkingType} selected in the linking type selection
	 * dialog field, {@code artifact} is the source artifact of the linking operation and {@code container} is the container of the
	 * artifact.
	 * </p>
	 * 
	 * @return an {@link Optional} object which is empty or which contains a {@link Feedback}.
	 */
	protected Optional<Feedback> getCustomizedScopesFeedback(LinkingType linkingType, ApplicationArtifact artifact, ApplicationContainer container) {
		// By default no feedback is attached to the scopes explanation.
		return Optional.empty();
	}

	/**
	 * Lists available scopes for linking.
	 */
	@GET
	@Path("scope")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getScope(@QueryParam("containerId") String containerId, @QueryParam("artifactId") String artifactId, @QueryParam("artifactType") String artifactType) {
		// The scope, post-scope, validation, target and link endpoints pass true to
		// LinkingArtifact.of. The explanation, linking-types and compact endpoints pass false.
		LinkingArtifact linkingArtifact = LinkingArtifact.of(containerId, artifactId, artifactType, true, request);
		try {
			// The anonymous subclass forwards the scope hook to this service, so an override of
			// customizeScopes in a concrete LinkingService takes effect. Without this forwarding,
			// GetLinkingScope would only use its own customizeScopes. The same pattern is used by
			// every endpoint below that builds an anonymous subclass.
			return new GetLinkingScope(linkingArtifact, request, headers) {
				@Override
				protected void customizeScopes(Collection<ContainerScope> scopes, ApplicationArtifact artifact, ApplicationContainer container) {
					LinkingService.this.customizeScopes(scopes, artifact, container);
				}
			}.call();
		}
		catch (LinkingTypesStoreException e) {
			// A failure of the linking types store becomes a server error response, logged through
			// LOGGER. Any other exception propagates to the JAX-RS runtime. Each endpoint uses its
			// own error code, so the failing operation can be told apart even though the message
			// text is shared.
			String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_LINK_TYPES;
			OslcError error = OslcErrors.serverError(Errors.LinkingService_ERROR_LINKING_TYPES_STORE_SCOPE, message).cause(e).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
	}

	/**
	 * Explains available scopes for linking.
	 */
	@GET
	@Path("scope/explain")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getScopeExplanation(@QueryParam("containerId") String containerId, @QueryParam("artifactId") String artifactId, @QueryParam("artifactType") String artifactType) {
		LinkingArtifact linkingArtifact = LinkingArtifact.of(containerId, artifactId, artifactType, false, request);
		try {
			// The explanation also forwards getCustomizedScopesFeedback, which the plain scope
			// listing does not use.
			return new GetLinkingScopeExplanation(linkingArtifact, request, headers) {
				@Override
				protected void customizeScopes(Collection<ContainerScope> scopes, ApplicationArtifact artifact, ApplicationContainer container) {
					LinkingService.this.customizeScopes(scopes, artifact, container);
				}
				@Override
				protected Optional<Feedback> getCustomizedScopesFeedback(LinkingType linkingType, ApplicationArtifact artifact, ApplicationContainer container) {
					return LinkingService.this.getCustomizedScopesFeedback(linkingType, artifact, container);
				}
			}.call();
		}
		catch (LinkingTypesStoreException e) {
			String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_LINK_TYPES;
			OslcError error = OslcErrors.serverError(Errors.LinkingService_ERROR_LINKING_TYPES_STORE_SCOPE_EXPLANATION, message).cause(e).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
	}

	/**
	 * Lists linking types available from the source artifact of the linking operation.
	 */
	@GET
	@Path("scope/explain/linking-types")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getSupportedLinkingTypes(@QueryParam("containerId") String containerId, @QueryParam("artifactId") String artifactId, @QueryParam("artifactType") String artifactType) {
		LinkingArtifact linkingArtifact = LinkingArtifact.of(containerId, artifactId, artifactType, false, request);
		try {
			// No hook is forwarded here, so customizeScopes does not affect the listed linking
			// types.
			return new GetSupportedLinkingTypes(linkingArtifact, request, headers).call();
		}
		catch (LinkingTypesStoreException e) {
			String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_LINK_TYPES;
			OslcError error = OslcErrors.serverError(Errors.LinkingService_ERROR_LINKING_TYPES_STORE_EXPLAIN_LINKING, message).cause(e).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
	}

	/**
	 * Lists available scopes for linking, based on the posted raw resources.
	 */
	@POST
	@Path("scope")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response postScope(@QueryParam("containerId") String containerId, @QueryParam("artifactId") String artifactId, @QueryParam("artifactType") String artifactType) {
		// The request body is read into LinkingRawResources before the artifact is resolved. The
		// entity passed to PostLinkingScope is the one parsed here.
		LinkingRawResources linkingRawResources = OslcStreams.toEntity(LinkingRawResources.class, request, headers);
		LinkingArtifact linkingArtifact = LinkingArtifact.of(containerId, artifactId, artifactType, true, request);
		try {
			return new PostLinkingScope(linkingArtifact, linkingRawResources, request, headers) {
				@Override
				protected void customizeScopes(Collection<ContainerScope> scopes, ApplicationArtifact artifact, ApplicationContainer container) {
					LinkingService.this.customizeScopes(scopes, artifact, container);
				}
			}.call();
		}
		catch (LinkingTypesStoreException e) {
			String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_LINK_TYPES;
			OslcError error = OslcErrors.serverError(Errors.LinkingService_ERROR_LINKING_TYPES_STORE_POST_SCOPE, message).cause(e).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
	}

	/**
	 * Validates the posted linking context against available scopes for linking.
	 */
	@POST
	@Path("scope/validation")
	@Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response validateScope(@QueryParam("containerId") String containerId, @QueryParam("artifactId") String artifactId, @QueryParam("artifactType") String artifactType) {
		// The posted screening context is the body this endpoint validates against the scopes
		// available for the artifact.
		LinkingScreeningContext linkingContext = OslcStreams.toEntity(LinkingScreeningContext.class, request, headers);
		LinkingArtifact linkingArtifact = LinkingArtifact.of(containerId, artifactId, artifactType, true, request);
		try {
			return new ValidateLinkingScope(linkingArtifact, linkingContext, request, headers).call();
		}
		catch (LinkingTypesStoreException e) {
			String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_LINK_TYPES;
			OslcError error = OslcErrors.serverError(Errors.LinkingService_ERROR_LINKING_TYPES_STORE_VALIDATE_SCOPE, message).cause(e).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
	}

	/**
	 * <p>
	 * Lists available dialogs for linking.
	 * </p>
	 * <p>
	 * Override this method to add, change or remove dialogs from the computed list based on the linking context. {@code services} is
	 * the computed list, {@code linkingType} is the type of linking, {@code artifact} is the source artifact of the linking operation
	 * and {@code container} is the container of the artifact.
	 * </p>
	 */
	protected void customizeDialogs(List<Service> services, LinkingType linkingType, ApplicationArtifact artifact, ApplicationContainer container) {
		/* nothing to do */
	}

	/**
	 * <p>
	 * Explains the reason why a given dialog is being ignored upon target dispatching.
	 * </p>
	 * <p>
	 * Override this method to explain the reason why a dialog that has been returned by the dispatcher is being ignored. 
	 * {@code linkingType} is the {@link LinkingType} related to the remote target, {@code artifact} is the artifact for which the
	 * dialog is being targeted and {@code container} is the container of this artifact.
	 * </p>
	 * 
	 * @return an {@link Optional} object which is empty or which contains the reason as an {@link String}.
	 */
	protected Optional<String> getCustomizedDialogCause(LinkingType linkingType, ApplicationArtifact artifact, ApplicationContainer container, boolean isCreationDialog) {
		// By default no cause is given for an ignored dialog.
		return Optional.empty();
	}

	/**
	 * Dispatches the request to a remote target located elsewhere.
	 */
	@GET
	@Path("target")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getTarget(@QueryParam("containerId") String containerId, @QueryParam("artifactId") String artifactId, @QueryParam("artifactType") String artifactType, @QueryParam("linkingType") URI linkingType, @QueryParam("remoteServiceProvider") URI remoteServiceProvider, @QueryParam("configuration") URI configuration, @QueryParam("configurationTitle") String configurationTitle) {
		LinkingArtifact linkingArtifact = LinkingArtifact.of(containerId, artifactId, artifactType, true, request);
		// Unlike the POST endpoints, the screening context here is built only from query
		// parameters. Any of linkingType, remoteServiceProvider, configuration or
		// configurationTitle may be absent from the request.
		LinkingScreeningContext linkingContext = new LinkingScreeningContext(linkingType, remoteServiceProvider, configuration, configurationTitle);
		try {
			// Both the dialog list and the per-dialog ignore cause are delegated to this service's
			// overridable hooks.
			return new GetLinkingTarget(linkingArtifact, linkingContext, request, headers) {
				@Override
				protected void customizeDialogs(List<Service> services, LinkingType linkingType, ApplicationArtifact artifact, ApplicationContainer container) {
					LinkingService.this.customizeDialogs(services, linkingType, artifact, container);
				}
				@Override
				protected Optional<String> getCustomizedDialogCause(LinkingType linkingType, ApplicationArtifact artifact, ApplicationContainer container, boolean isCreationDialog) {
					return LinkingService.this.getCustomizedDialogCause(linkingType, artifact, container, isCreationDialog);
				}
			}.call();
		}
		catch (LinkingTypesStoreException e) {
			String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_LINK_TYPES;
			OslcError error = OslcErrors.serverError(Errors.LinkingService_ERROR_LINKING_TYPES_STORE_TARGET, message).cause(e).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
	}

	/**
	 * Creates a new local link for the artifact, pointing to the given link resource.
	 */
	protected abstract void createLocalLink(ApplicationArtifact artifact, ApplicationContainer container, LinkingType linkingType, Link link, ConfigContext configuration, HttpServletRequest request);

	/**
	 * <p>
	 * Initiates a local or remote linking operation from the artifact to a remote target.
	 * </p>
	 * <p>
	 * The local link is created by calling the {@link #createLocalLink} method, after the link has been sanitized based on the
	 * private or public linking policy of the container.
	 * </p>
	 */
	@POST
	@Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response link(@QueryParam("containerId") String containerId, @QueryParam("artifactId") String artifactId, @QueryParam("artifactType") String artifactType) {
		// The body is parsed into a LinkingContext before the artifact is resolved.
		LinkingContext linkingContext = OslcStreams.toEntity(LinkingContext.class, request, headers);
		LinkingArtifact linkingArtifact = LinkingArtifact.of(containerId, artifactId, artifactType, true, request);
		// The saveLocallyOnly flag defaults to false when the request parameter is missing.
		boolean saveLocallyOnly = RequestParameters.of(request).getBoolean("saveLocallyOnly", false); //$NON-NLS-1$
		
		try {
			// The nested createLocalLink ignores its own artifact parameter. It takes the artifact
			// and container from the enclosing linkingArtifact, which was resolved from this
			// request's query parameters.
			return new PostLink(linkingArtifact, linkingContext, saveLocallyOnly, request, headers) {
				@Override
				protected void createLocalLink(LinkingArtifact artifact, LinkingType linkingType, Link remoteResource, ConfigContext configuration, HttpServletRequest request) {
					// Sanitize link based on private/public required linking
					LinksValidator.sanitizeLink(remoteResource, isPrivateLinking(containerId));
					// The link is sanitized before it is passed to createLocalLink, so the
					// subclass only ever receives the link after the container's private or public
					// linking policy has been applied. The policy is looked up anew on each call,
					// using the containerId query parameter.
					LinkingService.this.createLocalLink(linkingArtifact.getArtifact(), linkingArtifact.getContainer(), linkingType, remoteResource, configuration, request);
				}
			}.call();
		}
		catch (LinkingTypesStoreException e) {
			String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_LINK_TYPES;
			OslcError error = OslcErrors.serverError(Errors.LinkingService_ERROR_LINKING_TYPES_POST_LINK, message).cause(e).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
	}
	
	/**
	 * The policy set is looked up by the raw containerId. An empty scheme policy is passed as-is
	 * to ProcessSchemePolicies.isPrivateLinking, which decides the result.
	 */
	private boolean isPrivateLinking(String containerId ) {
		ProcessSchemePolicySet policies = ProcessSchemePolicies.getSchemePolicies(containerId);
		Optional<ProcessSchemePolicy> schemePolicy = policies.getSchemePolicy();
		return ProcessSchemePolicies.isPrivateLinking(schemePolicy);
	}

	/**
	 * <p>
	 * Provides a hint related to a requested compact which does not appear as part of the context.
	 * </p>
	 * <p>
	 * Override this method to explain hint related to a requested compact which does not appear as part of the container context. This
	 * is a complementary hint to the missing part of context warning. {@code compact} is the remote artifact's URI, {@code artifact}
	 * is the source artifact of the linking operation, {@code container} is the container of the artifact and {@code linkingType} is
	 * the type of linking.
	 * </p>
	 * 
	 * @return an {@link Optional} object which is empty or which contains the hint as an {@link String}.
	 */
	protected Optional<String> getMissingCompactInContextHint(URI compact, ApplicationArtifact artifact, ApplicationContainer container, LinkingType linkingType) {
		// By default no hint is added to the missing-context warning.
		return Optional.empty();
	}

	/**
	 * <p>
	 * Explains the warning provided in case of missing part of context.
	 * </p>
	 * <p>
	 * Override this method to explain the warning to provide to the user in case the compact does not appear as part of the container
	 * context. {@code compact} is the compact which is missing to the context, {@code artifact} is the source artifact of the linking
	 * operation, {@code container} is the container of the artifact and {@code linkingType} is the type of linking.
	 * </p>
	 * 
	 * @throws Exception when a problem occurs during resolution of context.
	 * 
	 * @return the warning as an {@link String}.
	 */
	protected String getMissingLinkContextWarningMessage(Compact compact, ApplicationArtifact artifact, ApplicationContainer container, LinkingType linkingType) throws Exception {
		// By default the same generic warning is returned for every compact, whatever the artifact
		// or linking type.
		return Messages.getInstance().LinkingService_MISSING_LINK_CONTEXT_WARNING;
	}

	/**
	 * Return the link compact for linked URL. Local URLs are dispatched to the local resource.
	 */
	@GET
	@Path("compact")
	@Produces({ "application/x-oslc-compact+json", "application/x-oslc-compact+xml" })
	public Response getLinkCompact(@QueryParam("url") URI link, @QueryParam("linkingType") URI linkingType, 
	                                @QueryParam("containerId") String containerId, @QueryParam("artifactId") String artifactId, @QueryParam("artifactType") String artifactType) throws ServletException, IOException {
		// Handle local URI
		LocalResourceDispatcher dispatcher = LocalResourceDispatcher.of(request, response);
		// A URL served by this application is dispatched straight to the local resource and
		// returns early. Such a request never builds a LinkingArtifact and never reaches the
		// LinkingTypesStoreException handling. Failures from dispatch surface as the declared
		// ServletException or IOException.
		if (dispatcher.isLocalRequest(link)) {
			return dispatcher.dispatch(link);
		}

		// Retrieve linked artifact
		LinkingArtifact linkedArtifact = LinkingArtifact.of(containerId, artifactId, artifactType, false, request);

		try {
			// getMissingContextWarningMessage on GetLinkCompact is routed to
			// getMissingLinkContextWarningMessage here, so subclasses override the latter name. An
			// Exception thrown by that override is not caught in this method.
			return new GetLinkCompact(link, linkingType, linkedArtifact, request, headers) {
				@Override
				protected Optional<String> getMissingCompactInContextHint(URI compact, ApplicationArtifact artifact, ApplicationContainer container, LinkingType linkingType) {
					return LinkingService.this.getMissingCompactInContextHint(compact, artifact, container, linkingType);
				}
				@Override
				protected String getMissingContextWarningMessage(Compact compact, ApplicationArtifact artifact, ApplicationContainer container, LinkingType linkingType) throws Exception {
					return LinkingService.this.getMissingLinkContextWarningMessage(compact, artifact, container, linkingType);
				}
			}.call();
		}
		catch (LinkingTypesStoreException e) {
			String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_LINK_TYPES;
			OslcError error = OslcErrors.serverError(Errors.LinkingService_ERROR_LINKING_TYPES_COMPACT, message).cause(e).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
	}

	/**
	 * Lists the links of a local resource. Applications storing their links override this method (with its JAX-RS
	 * annotations); by default the operation is not supported.
	 * 
	 * @param resourceLocation the URI of the local resource
	 * @return the link set of the resource
	 */
	public Response getLocalLinks(URI resourceLocation) {
		throw unsupported(resourceLocation);
	}

	/**
	 * Deletes a link of a local resource, and its back link unless {@code forceLocalDelete}. Applications storing their
	 * links override this method (with its JAX-RS annotations); by default the operation is not supported.
	 * 
	 * @param resourceLocation the URI of the local resource
	 * @param propertyDefinition the link type
	 * @param linkTarget the target of the link
	 * @param forceLocalDelete whether only the local link is removed
	 */
	public void deleteLink(URI resourceLocation, URI propertyDefinition, URI linkTarget, boolean forceLocalDelete) {
		throw unsupported(resourceLocation);
	}

	private RuntimeException unsupported(URI resourceLocation) {
		String message = NLS.bind(Messages.getInstance().LinkingService_UNSUPPORTED_OPERATION, resourceLocation);
		OslcError error = OslcErrors.status(Response.Status.NOT_IMPLEMENTED, Errors.LinkingService_UNSUPPORTED_OPERATION, message).build();
		return OslcResponses.of(error, LOGGER).buildException();
	}

	/**
	 * Converts the {@code url} request parameter into an OSLC URI.
	 * 
	 * The OSLC URI appears as the text content of the response.
	 */
	@GET
	@Path("/uri")
	@Produces("text/plain")
	public Response getOslcUri(@QueryParam("url") String url) {
		// The URI is read and required through RequestParameters rather than from the injected url
		// argument, so it arrives already parsed as a URI.
		URI uri = RequestParameters.of(request).getRequiredURI("url");
		try {
			uri = OslcUriConverter.convert(uri, request);
		}
		catch (URISyntaxException e) {
			// When convert throws, uri still holds the value parsed from the url parameter, so the
			// message reports the URL exactly as requested. This case is answered with a server
			// error, not a client error.
			String message = NLS.bind(Messages.getInstance().LinkingService_INVALID_URI, uri);
			OslcError error = OslcErrors.serverError(Errors.LinkingService_INVALID_URI, message).build();
			return OslcResponses.of(error, LOGGER).build(request, headers);
		}
		// The converted URI is returned as the plain text response body.
		return OslcResponses.ok(uri.toString()).build(request, headers);
	}

}
