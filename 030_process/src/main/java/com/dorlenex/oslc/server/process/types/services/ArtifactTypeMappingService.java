/*
 * Serves a JAX-RS resource under /process/types/mapping for reading, validating, writing,
 * importing, unmapping and restoring artifact type mappings per container. Each public endpoint
 * calls validateAdministratorAccess first, then checks its required query parameters, then
 * delegates storage to the static ArtifactTypeMapper. Store exceptions are wrapped into an
 * OslcError with an endpoint-specific id and thrown as the exception OslcResponses builds. The
 * import endpoint and every endpoint that writes to the store also wrap any RuntimeException this
 * way. Results and success alerts are built by OslcResponses from the injected request and
 * headers.
 */
package com.dorlenex.oslc.server.process.types.services;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.internal.types.FilterArtifactTypeMappings;
import com.dorlenex.oslc.server.process.internal.types.ValidateArtifactTypeMappings;
import com.dorlenex.oslc.server.process.model.ResourceType;
import com.dorlenex.oslc.server.process.model.DorlenexProcess;
import com.dorlenex.oslc.server.process.model.Usage;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMapper;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStoreException;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMappings;
import com.dorlenex.oslc.server.process.types.model.SuggestedMapping;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/process/types/mapping")
public class ArtifactTypeMappingService {

    /**
     * Passed to OslcResponses.of with each error built below.
     */
    private static final Logger		LOGGER			= LoggerFactory.getLogger(ArtifactTypeMappingService.class);
    /**
     * Query parameter name used both to bind containerId and to name it in requireNonNull, so the
     * two cannot drift apart.
     */
    private static final String		CONTAINER_ID	= "containerId";

    /**
     * Injected by JAX-RS; the admin check, body parsing and response building all read it.
     */
    @Context
    private HttpServletRequest		request;
    /**
     * Used together with request when parsing bodies and building responses.
     */
    @Context
    private HttpHeaders				headers;

    /**
     * Validates the mappings passed as parameters.
     */
    protected Feedback validateArtifactTypeMappings(String containerId, Collection<ArtifactTypeMapping> mappings, List<String> domains) throws ArtifactTypeMappingStoreException {
        // The validator is run synchronously through call(). Only its LinkingTypesStoreException
        // is converted here. ArtifactTypeMappingStoreException passes through to the caller, which
        // reports it under its own error id.
        try {
            return new ValidateArtifactTypeMappings(containerId, mappings, domains).call();

        } catch (LinkingTypesStoreException e) {
            // This message takes no container id, unlike the messages bound with NLS elsewhere in
            // this class.
            String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_RESOURCE_TYPES;
            OslcError error = OslcErrors.serverError(Errors.ArtifactTypeMappingService_ERROR_LINKING_TYPES_STORE_VALIDATE_MAPPINGS, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Suggests mappings for the given artifact type mappings.
     * The base implementation returns an empty list.
     */
    protected List<SuggestedMapping> getSuggestedMappings(Collection<ArtifactTypeMapping> mappings) {
        // Subclasses can override this; getArtifactTypeMappings attaches whatever list it returns
        // to the response, computed after filtering.
        return Collections.emptyList();
    }

    /**
     * Every endpoint calls this before it checks parameters or touches the store, so its outcome
     * comes ahead of any parameter error or store access.
     */
    private void validateAdministratorAccess() {
        OAuthServer.getInstance().validateAdministratorAccess(request);
    }

    /**
     * Copies the link's URI into about and its label into title; a link without a label gives a
     * wrapper with no title.
     */
    private ResourceType wrapResourceType(Link resourceType) {
        ResourceType wrapper = new ResourceType();
        wrapper.setAbout(resourceType.getValue());
        wrapper.setTitle(resourceType.getLabel());
        return wrapper;
    }

    /**
     * A null containerId selects every supported resource type; any other value selects only those
     * mapped in that container. Either store exception becomes a server error whose message is
     * bound with the containerId as given, null included.
     */
    private Set<Link> getResourceTypeSet(String containerId) {
        try {
            if (containerId == null) {
                return ArtifactTypeMapper.getSupportedResourceTypes();
            }
            return ArtifactTypeMapper.getMappedResourceTypes(containerId);

        } catch (ArtifactTypeMappingStoreException | LinkingTypesStoreException e) {
            OslcErrors.ErrorId errorId = Errors.ArtifactTypeMappingService_UNAVAILABLE_RESOURCE_TYPES;
            String message = NLS.bind(Messages.getInstance().ArtifactTypeMappingService_UNAVAILABLE_MAPPINGS, containerId);
            OslcError error = OslcErrors.serverError(errorId, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Needs no containerId; without one the response lists supported resource types rather than
     * mapped ones.
     */
    @GET
    @Path("resources")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getResourceTypes(@QueryParam(CONTAINER_ID) String containerId) {
        validateAdministratorAccess();
        // Each link in the set is mapped into a wrapper; toList() returns an unmodifiable list in
        // the set's iteration order.
        Collection<ResourceType> types = getResourceTypeSet(containerId).stream().map(this::wrapResourceType).toList();
        return OslcResponses.ok(DorlenexProcess.GenericEntities.forResourceTypes(types)).build(request, headers);
    }

    @GET
    @Path("usages")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getUsages(@QueryParam("resourceType") URI resourceType) {
        validateAdministratorAccess();

        Collection<Usage> usages = new ArrayList<>();
        // Filters the core usage constants. A usage is kept when no resourceType was requested,
        // when the usage itself has no resource type, or when its type equals the request.
        // Example: asking for type T keeps usages bound to T and those with no type, and drops
        // usages bound to any other type.
        for (com.dorlenex.oslc.core.process.model.Usage usage : com.dorlenex.oslc.core.process.model.Usage.values()) {
            if ((resourceType == null) || (usage.getResourceType() == null) || (resourceType.equals(usage.getResourceType()))) {
                // The model Usage shape shares the simple name of the core enum, hence the fully
                // qualified name in the loop header.
                Usage usageShape = new Usage();
                usageShape.setAbout(usage.getUsage());
                usageShape.setTitle(usage.getUsageLabel(Locales.getLocales()));
                usages.add(usageShape);
            }
        }

        return OslcResponses.ok(DorlenexProcess.GenericEntities.forUsages(usages)).build(request, headers);
    }

    @GET
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getArtifactTypeMappings(
            @QueryParam(CONTAINER_ID) String containerId,
            @QueryParam("domain") List<String> domains) {
        validateAdministratorAccess();
        // Checked after the admin check and outside the try, so a missing containerId is reported
        // by RequestParameters rather than as unavailable mappings.
        RequestParameters.requireNonNull(containerId, CONTAINER_ID);

        try {
            // Order matters here. The container's mappings go through FilterArtifactTypeMappings
            // with the domain list. Feedback and suggestions are then computed from the wrapper's
            // mappings rather than the unfiltered collection, so they describe the same mappings
            // the response carries.
            Collection<ArtifactTypeMapping> mappings = ArtifactTypeMapper.getArtifactTypeMappings(containerId);
            ArtifactTypeMappings mappingsWrapper = new FilterArtifactTypeMappings(mappings, domains).call();

            // compute feedback
            mappingsWrapper.setFeedback(validateArtifactTypeMappings(containerId, mappingsWrapper.getMappings(), domains));

            // compute suggestions
            mappingsWrapper.setSuggestedMappings(getSuggestedMappings(mappingsWrapper.getMappings()));

            return OslcResponses.ok(mappingsWrapper).build(request, headers);

        } catch (ArtifactTypeMappingStoreException | LinkingTypesStoreException e) {
            // An ArtifactTypeMappingStoreException raised during validation also arrives here,
            // because validateArtifactTypeMappings lets it through. A LinkingTypesStoreException
            // from validation has already been converted there under a different id.
            OslcErrors.ErrorId errorId = Errors.ArtifactTypeMappingService_UNAVAILABLE_MAPPINGS;
            String message = NLS.bind(Messages.getInstance().ArtifactTypeMappingService_UNAVAILABLE_MAPPINGS, containerId);
            OslcError error = OslcErrors.serverError(errorId, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    @POST
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    @Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response setArtifactTypeMappings(@QueryParam(CONTAINER_ID) String containerId) {
        validateAdministratorAccess();
        // Outside the try, so a missing containerId is not caught and rewrapped by the
        // RuntimeException handler below.
        RequestParameters.requireNonNull(containerId, CONTAINER_ID);

        try {
            // The whole body is parsed into one entity before the first write, so a parse failure
            // that throws stores nothing.
            ArtifactTypeMappings mappings = OslcStreams.toEntity(ArtifactTypeMappings.class, request, headers);

            // Each mapping is stored by its own call, and the loop undoes nothing when a later
            // call throws; mappings written before the failure remain as the mapper left them.
            for (ArtifactTypeMapping mapping : mappings.getMappings()) {
                ArtifactTypeMapper.setArtifactTypeMapping(containerId, mapping);
            }

            return OslcResponses.ok().build(request, headers);

        } catch (ArtifactTypeMappingStoreException | RuntimeException e) {
            // Store failures and any RuntimeException, including one from parsing, are reported
            // under this one bulk-update error id.
            OslcErrors.ErrorId errorId = Errors.ArtifactTypeMappingService_UPDATING_BULK_UNAVAILABLE;
            String message = NLS.bind(Messages.getInstance().ArtifactTypeMappingService_UPDATING_UNAVAILABLE);
            OslcError error = OslcErrors.serverError(errorId, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    @GET
    @Path("import")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    @Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response importArtifactTypeMappings(
            @QueryParam(CONTAINER_ID) String containerId,
            @QueryParam("importedContainerId") String importedContainerId,
            @QueryParam("targetContainerTitle") String targetContainerTitle) {
        // Only containerId is required; importedContainerId and targetContainerTitle are passed to
        // the mapper as received, null when absent.
        validateAdministratorAccess();
        RequestParameters.requireNonNull(containerId, CONTAINER_ID);

        try {
            // The mapper's result is returned as the response entity; this method itself performs
            // no write.
            ArtifactTypeMappings mappingsWrapper = ArtifactTypeMapper.previewImportingArtifactTypeMappings(importedContainerId, containerId, targetContainerTitle);

            return OslcResponses.ok(mappingsWrapper).build(request, headers);

        } catch (ArtifactTypeMappingStoreException | RuntimeException | LinkingTypesStoreException e) {
            OslcErrors.ErrorId errorId = Errors.ArtifactTypeMappingService_IMPORT_UNAVAILABLE;
            String message = NLS.bind(Messages.getInstance().ArtifactTypeMappingService_IMPORT_UNAVAILABLE);
            OslcError error = OslcErrors.serverError(errorId, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    @DELETE
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response restoreArtifactTypeMappings(@QueryParam(CONTAINER_ID) String containerId) {
        validateAdministratorAccess();
        RequestParameters.requireNonNull(containerId, CONTAINER_ID);

        try {
            // Removes the container's custom mappings in one mapper call and answers with a
            // success alert and no mapping entity.
            ArtifactTypeMapper.removeCustomArtifactTypeMappings(containerId);

            String successMessage = Messages.getInstance().ArtifactTypeMappingService_DELETE_ALL_SUCCESS;
            return OslcResponses.ok().alertSuccess(successMessage).build(request, headers);

        } catch (ArtifactTypeMappingStoreException | RuntimeException e) {
            // Same error id as restoring a single artifact type; only the message distinguishes
            // the bulk case.
            OslcErrors.ErrorId errorId = Errors.ArtifactTypeMappingService_DELETE_UNAVAILABLE;
            String message = NLS.bind(Messages.getInstance().ArtifactTypeMappingService_DELETE_ALL_UNAVAILABLE);
            OslcError error = OslcErrors.serverError(errorId, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    @GET
    @Path("artifact")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getArtifactTypeMapping(
            @QueryParam(CONTAINER_ID) String containerId,
            @QueryParam("artifactTypeId") String artifactTypeId) {
        validateAdministratorAccess();
        RequestParameters.requireNonNull(containerId, CONTAINER_ID);
        RequestParameters.requireNonNull(artifactTypeId, "artifactTypeId");

        try {
            // The mapper's mapping is returned as is. setArtifactTypeMapping also calls this
            // method to answer with the stored state, which repeats the admin and parameter
            // checks.
            return OslcResponses.ok(ArtifactTypeMapper.getArtifactTypeMapping(containerId, artifactTypeId)).build(request, headers);

        } catch (ArtifactTypeMappingStoreException | LinkingTypesStoreException e) {
            OslcErrors.ErrorId errorId = Errors.ArtifactTypeMappingService_UNAVAILABLE_MAPPING;
            String message = NLS.bind(Messages.getInstance().ArtifactTypeMappingService_UNAVAILABLE_MAPPING);
            OslcError error = OslcErrors.serverError(errorId, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    @POST
    @Path("artifact")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    @Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response setArtifactTypeMapping(@QueryParam(CONTAINER_ID) String containerId) {
        validateAdministratorAccess();
        RequestParameters.requireNonNull(containerId, CONTAINER_ID);

        try {
            ArtifactTypeMapping mapping = OslcStreams.toEntity(ArtifactTypeMapping.class, request, headers);
            // The identifier is read before storing so the answer can re-read the same mapping
            // afterwards. A body with no artifact type throws NullPointerException here, caught
            // below as a RuntimeException and reported as an update failure.
            String artifactTypeId = mapping.getArtifactType().getIdentifier();
            ArtifactTypeMapper.setArtifactTypeMapping(containerId, mapping);
            // The response is re-read from the mapper rather than echoing the parsed body, so it
            // reflects what the mapper now returns.
            return getArtifactTypeMapping(containerId, artifactTypeId);

        } catch (ArtifactTypeMappingStoreException | RuntimeException e) {
            OslcErrors.ErrorId errorId = Errors.ArtifactTypeMappingService_UPDATING_UNAVAILABLE;
            String message = NLS.bind(Messages.getInstance().ArtifactTypeMappingService_UPDATING_UNAVAILABLE);
            OslcError error = OslcErrors.serverError(errorId, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    @POST
    @Path("artifact/unmap")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    @Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response unmapArtifactTypeMapping(
            @QueryParam(CONTAINER_ID) String containerId,
            @QueryParam("artifactTypeId") String artifactTypeId) {
        validateAdministratorAccess();
        // Both containerId and artifactTypeId are required here.
        RequestParameters.requireNonNull(containerId, CONTAINER_ID);
        RequestParameters.requireNonNull(artifactTypeId, "artifactTypeId");

        try {
            // Unmapping keeps the mapping but clears its resource type and both linking policies,
            // then writes it back; the artifact type and any other fields stay as read.
            ArtifactTypeMapping mapping = ArtifactTypeMapper.getArtifactTypeMapping(containerId, artifactTypeId);
            mapping.setResourceType(null);
            mapping.setIncomingLinkingPolicy(null);
            mapping.setOutgoingLinkingPolicy(null);
            ArtifactTypeMapper.setArtifactTypeMapping(containerId, mapping);

            String successMessage = Messages.getInstance().ArtifactTypeMappingService_UNMAP_SUCCESS;
            return OslcResponses.ok().alertSuccess(successMessage).build(request, headers);

        } catch (ArtifactTypeMappingStoreException | RuntimeException | LinkingTypesStoreException e) {
            OslcErrors.ErrorId errorId = Errors.ArtifactTypeMappingService_UNMAP_UNAVAILABLE;
            String message = NLS.bind(Messages.getInstance().ArtifactTypeMappingService_UNMAP_UNAVAILABLE);
            OslcError error = OslcErrors.serverError(errorId, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    @POST
    @Path("unmap")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    @Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response unmapArtifactTypeMappings(@QueryParam(CONTAINER_ID) String containerId) {
        validateAdministratorAccess();
        RequestParameters.requireNonNull(containerId, CONTAINER_ID);

        try {
            // Every mapping of the container is cleared the same way as in the single-artifact
            // unmap and written back one call at a time. The loop undoes nothing if a later write
            // throws.
            Collection<ArtifactTypeMapping> mappings = ArtifactTypeMapper.getArtifactTypeMappings(containerId);
            for (ArtifactTypeMapping mapping : mappings) {
                mapping.setResourceType(null);
                mapping.setIncomingLinkingPolicy(null);
                mapping.setOutgoingLinkingPolicy(null);
                ArtifactTypeMapper.setArtifactTypeMapping(containerId, mapping);
            }

        } catch (ArtifactTypeMappingStoreException | RuntimeException | LinkingTypesStoreException e) {
            OslcErrors.ErrorId errorId = Errors.ArtifactTypeMappingService_UNMAP_ALL_UNAVAILABLE;
            String message = NLS.bind(Messages.getInstance().ArtifactTypeMappingService_UNMAP_ALL_UNAVAILABLE);
            OslcError error = OslcErrors.serverError(errorId, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        // Built after the try, so it is reached only when every write succeeded; a container with
        // no mappings still gets the success alert.
        String successMessage = Messages.getInstance().ArtifactTypeMappingService_UNMAP_ALL_SUCCESS;
        return OslcResponses.ok().alertSuccess(successMessage).build(request, headers);
    }

    @DELETE
    @Path("artifact")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response restoreArtifactTypeMapping(
            @QueryParam(CONTAINER_ID) String containerId,
            @QueryParam("artifactTypeId") String artifactTypeId) {
        validateAdministratorAccess();
        RequestParameters.requireNonNull(containerId, CONTAINER_ID);
        RequestParameters.requireNonNull(artifactTypeId, "artifactTypeId");

        try {
            // Removes the custom mapping for this one artifact type directly, without first
            // reading it as the unmap endpoint does.
            ArtifactTypeMapper.removeCustomArtifactTypeMapping(containerId, artifactTypeId);

            String successMessage = Messages.getInstance().ArtifactTypeMappingService_DELETE_SUCCESS;
            return OslcResponses.ok().alertSuccess(successMessage).build(request, headers);

        } catch (ArtifactTypeMappingStoreException | RuntimeException e) {
            OslcErrors.ErrorId errorId = Errors.ArtifactTypeMappingService_DELETE_UNAVAILABLE;
            String message = NLS.bind(Messages.getInstance().ArtifactTypeMappingService_DELETE_UNAVAILABLE);
            OslcError error = OslcErrors.serverError(errorId, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

}
