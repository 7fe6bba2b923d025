/*
 * REST resource for reading and replacing the linking policy of one process scheme, open only to
 * administrators. GET loads the scheme's stored policy set and builds a policy from it with a
 * factory. It then sets the policy's about and scheme URIs from the request URL and fetches friend
 * icons. PUT parses the submitted policy and stages its scheme, friend, resource-type and
 * link-type entries into the stored set's updater, then commits them. It re-reads the result
 * through the same GET path and stores an audit event only when values changed; store and
 * validation failures are logged and thrown as OSLC error responses.
 */
package com.dorlenex.oslc.server.process.scheme.services;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.internal.util.FriendIconFetcher;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.oslc.server.oauth.model.FriendState;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicyFactory;
import com.dorlenex.oslc.server.process.scheme.InvalidProcessSchemePolicyException;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStoreException;
import com.dorlenex.oslc.server.process.scheme.model.FriendPolicy;
import com.dorlenex.oslc.server.process.scheme.model.LinkTypePolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessScheme;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicySet;
import com.dorlenex.oslc.server.process.scheme.model.ResourceTypePolicy;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/process/scheme/{schemeId}/policy")
public class ProcessSchemePolicyService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessSchemePolicyService.class);

    /**
     * Injected by JAX-RS and used for the admin check, body parsing and building URIs from the
     * request URL.
     */
    @Context
    private HttpServletRequest request;

    @Context
    private HttpHeaders headers;

    /**
     * Package-private static helper that loads every stored policy for the scheme's identifier; a
     * store read failure becomes a logged server error thrown as an exception.
     */
    static ProcessSchemePolicySet getStoredPolicies(ProcessScheme scheme) {
        try {
            return ProcessSchemePolicySet.fromStore(scheme.getIdentifier(), ProcessSchemePolicyStore.getInstance());
        } catch (ProcessSchemeStoreException e) {
            String message = "An error occurred while reading an OSLC scheme policy from storage";
            OslcError error = OslcErrors.serverError(Errors.ProcessSchemePolicyService_STORE_READ, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Called first in both endpoints, before the scheme lookup or any body parsing.
     */
    private void validateAdministratorAccess() {
        OAuthServer.getInstance().validateAdministratorAccess(request);
    }

    /**
     * resourceTypesOnly is a primitive boolean query parameter, so it is false when the request
     * omits it.
     */
    @GET
    public Response getPolicy(@PathParam("schemeId") String schemeId, @QueryParam("resourceTypesOnly") boolean resourceTypesOnly) {
        validateAdministratorAccess();
        ProcessScheme scheme = ProcessSchemeService.getExistingScheme(schemeId);
        ProcessSchemePolicy policy = getStoredSchemePolicy(scheme, resourceTypesOnly);
        return OslcResponses.ok(policy).build(request, headers);
    }

    /**
     * Both URIs come from the request URL, which excludes the query string; for example
     * ".../process/scheme/abc/policy" becomes the about URI, and cutting at the last "/policy"
     * gives ".../process/scheme/abc" as the scheme URI.
     */
    private void updatePolicyAbout(ProcessSchemePolicy policy) {
        String policyLocation = request.getRequestURL().toString();
        policy.setAbout(URI.create(policyLocation));
        policy.setScheme(URI.create(policyLocation.substring(0, policyLocation.lastIndexOf("/policy"))));
    }

    /**
     * Reads the store, builds the policy, stamps the URIs, then fetches icons for the policy's
     * friends; GET and the tail of PUT share this path.
     */
    private ProcessSchemePolicy getStoredSchemePolicy(ProcessScheme scheme, boolean resourceTypesOnly) {
        ProcessSchemePolicySet storedPolicies = getStoredPolicies(scheme);
        ProcessSchemePolicy policy;
        try {
            // The factory combines the stored set with the resourceTypesOnly flag; a linking types
            // store failure becomes a logged server error.
            policy = new ProcessSchemePolicyFactory(resourceTypesOnly, storedPolicies).create();
        } catch (LinkingTypesStoreException e) {
            String message = Messages.getInstance().LINKING_TYPES_STORE_UNEXPECTED_ERROR_LINK_TYPES;
            OslcError error = OslcErrors.serverError(Errors.ProcessSchemePolicyService_ERROR_LINKING_TYPES_STORE_GET_POLICY, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        // Must run after create so the returned policy carries the URIs of the current request.
        updatePolicyAbout(policy);

        // fetch friend icons
        Collection<Friend> friends = policy
                .getFriendPolicies()
                .stream()
                .map(FriendPolicy::getFriend)
                .toList();
        // Gives the fetcher each friend's root services URI; run is called directly on this
        // thread, before the policy is returned.
        Function<Friend, Optional<URI>> rootServicesProvider = friend -> Optional.of(friend.getRootServices());
        new FriendIconFetcher(friends, rootServicesProvider).run();

        return policy;
    }

    @PUT
    public Response updatePolicy(@PathParam("schemeId") String schemeId, @QueryParam("resourceTypesOnly") boolean resourceTypesOnly) {
        validateAdministratorAccess();
        ProcessScheme scheme = ProcessSchemeService.getExistingScheme(schemeId);
        // The body is parsed from the request and headers before the stored set is loaded, so
        // staging works on the submitted values.
        ProcessSchemePolicy newSchemePolicy = OslcStreams.toEntity(ProcessSchemePolicy.class, request, headers);

        // Use an instance of ProcessSchemePolicySet wrapping the policy to help update friends policy and resource types
        // policy
        ProcessSchemePolicySet storedPolicies = getStoredPolicies(scheme);

        // Staging and commit share one try: an invalid policy maps to a 400 response and a store
        // failure to a 500, both logged; if staging throws, update is never called from here.
        try {
            fillPolicyUpdates(newSchemePolicy, resourceTypesOnly, storedPolicies);
            storedPolicies.storeUpdater().update();
        } catch (InvalidProcessSchemePolicyException e) {
            String message = MessageFormat.format("The policy is not valid: {0}", e.getMessage());
            OslcError error = OslcErrors.badRequest(Errors.ProcessSchemePolicyService_INVALID_SCHEME, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        } catch (ProcessSchemeStoreException e) {
            String message = "An error occurred while updating an OSLC scheme policy in storage";
            OslcError error = OslcErrors.serverError(Errors.ProcessSchemePolicyService_STORE_UPDATE, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        // The response is re-read from the store rather than echoing the request body, so it shows
        // what was persisted, with fresh URIs and icons.
        ProcessSchemePolicy updatedPolicy = getStoredSchemePolicy(scheme, resourceTypesOnly);

        // The event receives the scheme, the policy set used for the update and the freshly read
        // policy.
        AuditEvent event = AuditEvents.schemePolicyChanged(scheme, storedPolicies, updatedPolicy);
        if (event.hasChangedValues()) { // check whether the event actually reflects changes
            AuditStore.getInstance().store(event);
        }

        // The success alert message is bound to the scheme's title.
        return OslcResponses.ok(updatedPolicy)
                  .alertSuccess(NLS.bind(Messages.getInstance().ProcessSchemeService_SUCCESS_UPDATE, scheme.getTitle()))
                  .build(request, headers);
    }

    /**
     * Stages the scheme policy and each friend policy. Only for friends whose state is not OFFLINE
     * does it stage their resource type policies, and, unless resourceTypesOnly is set, each link
     * type policy keyed by friend and resource type value. The check compares against
     * FriendState.OFFLINE.toString(), so a friend with a null state counts as not offline. An
     * invalid entry throws InvalidProcessSchemePolicyException and stops staging at that point.
     */
    private void fillPolicyUpdates(ProcessSchemePolicy schemePolicy, boolean resourceTypesOnly, ProcessSchemePolicySet storedPolicies) throws InvalidProcessSchemePolicyException {
        storedPolicies.storeUpdater().schemePolicy(schemePolicy);
        for (FriendPolicy friendPolicy : schemePolicy.getFriendPolicies()) {
            storedPolicies.storeUpdater().friendPolicy(friendPolicy);
            if (!FriendState.OFFLINE.toString().equals(friendPolicy.getFriend().getState())) {
                for (ResourceTypePolicy resourcePolicy : friendPolicy.getResourceTypePolicies()) {
                    storedPolicies.storeUpdater().resourceTypePolicy(friendPolicy.getFriend(), resourcePolicy);
                    if (!resourceTypesOnly) {
                        for (LinkTypePolicy linkPolicy : resourcePolicy.getLinkTypePolicies()) {
                            storedPolicies.storeUpdater().linkTypePolicy(friendPolicy.getFriend(), resourcePolicy.getResourceType().getValue(), linkPolicy);
                        }
                    }
                }
            }
        }
    }

}
