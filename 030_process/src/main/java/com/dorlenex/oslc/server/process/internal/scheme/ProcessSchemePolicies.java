/*
 * Loads the scheme policy set of a container and answers whether linking is disabled for a friend,
 * resource type and link type. getSchemePolicies first resolves the container's process scheme id,
 * then reads its policies from the policy store, turning store failures into OSLC server-error
 * exceptions. The predicates then evaluate a loaded ProcessSchemePolicySet, and
 * isLinkingResourceWideDisabled repeats isLinkingDisabled across a type hierarchy.
 */
package com.dorlenex.oslc.server.process.internal.scheme;

import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.model.ResourceType;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStoreException;
import com.dorlenex.oslc.server.process.scheme.model.FriendPolicy;
import com.dorlenex.oslc.server.process.scheme.model.LinkingPolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicySet;
import com.dorlenex.solstice.core.util.NLS;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessSchemePolicies {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessSchemePolicies.class);

    private static String getProcessSchemeId(String containerId) {
        try {
            return ProcessSchemeStore.getInstance().getProjectAreaScheme(containerId);
        } catch (ProcessSchemeStoreException e) {
            // The store failure becomes an OSLC server error that carries the container id and the
            // original cause, and it is thrown as the exception built from the response.
            OslcError error = OslcErrors.serverError(Errors.ProcessSchemePolicies_UNAVAILABLE_SCHEME,
                    NLS.bind("Could not resolve the process scheme of container \"{0}\".", containerId))
                    .cause(e)
                    .build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    public static ProcessSchemePolicySet getSchemePolicies(String containerId) {
        try {
            // A failed scheme lookup has already thrown from getProcessSchemeId, so this catch
            // only covers reading the policies.
            return ProcessSchemePolicySet.fromStore(getProcessSchemeId(containerId), ProcessSchemePolicyStore.getInstance());
        } catch (ProcessSchemeStoreException e) {
            OslcError error = OslcErrors.serverError(Errors.ProcessSchemePolicies_UNAVAILABLE_SCHEME_POLICIES,
                    NLS.bind("Could not resolve the scheme policies of container \"{0}\".", containerId))
                    .cause(e)
                    .build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    public static boolean isStrictLinking(Optional<ProcessSchemePolicy> policy) {
        // An empty policy and a null flag both count as false.
        return Boolean.TRUE.equals(policy.map(ProcessSchemePolicy::isStrictLinking).orElse(null));
    }

    public static boolean isPrivateLinking(Optional<ProcessSchemePolicy> policy) {
        return Boolean.TRUE.equals(policy.map(ProcessSchemePolicy::isPrivateLinking).orElse(null));
    }

    public static boolean isLinkingDisabled(Friend friend, URI resourceType, URI linkType, ProcessSchemePolicySet policies) {
        // Checks go from broad to narrow: an empty set means linking is allowed, and a disabled
        // friend blocks every type.
        if (policies.isEmpty()) {
            return false;
        }
        Optional<FriendPolicy> friendPolicy = policies.getFriendPolicy(friend);
        if (friendPolicy.isPresent() && Boolean.TRUE.equals(friendPolicy.get().isFriendDisabled())) {
            return true;
        }
        // A link-type policy overrides the resource-type policy. Once one exists, its flag alone
        // decides, even when that flag is false or null.
        Optional<? extends LinkingPolicy> policy = policies.getLinkTypePolicy(friend, resourceType, linkType);
        if (!policy.isPresent()) {
            policy = policies.getResourceTypePolicy(friend, resourceType);
        }
        if (policy.isPresent() && Boolean.TRUE.equals(policy.get().isLinkingDisabled())) {
            return true;
        }
        return false;
    }

    public static boolean isLinkingResourceWideDisabled(Friend friend, ResourceType resourceType, URI linkType, ProcessSchemePolicySet policies) throws LinkingTypesStoreException {
        // Returns true only when the type, each of its ancestors and each of its descendants all
        // have linking disabled; the first type found enabled returns false.
        Optional<ResourceType> ancestor = Optional.of(resourceType);
        while (ancestor.isPresent()) {
            ResourceType type = ancestor.get();
            if (!isLinkingDisabled(friend, type.getAbout(), linkType, policies)) {
                return false;
            }
            // The walk upward stops when getParentType returns empty.
            ancestor = type.getParentType();
        }
        if (!resourceType.getChildren().isEmpty()) {
            Deque<ResourceType> descendants = new ArrayDeque<>();
            // ArrayDeque.addAll appends at the tail and pop takes from the head, so descendants
            // are visited level by level.
            descendants.addAll(resourceType.getChildrenTypes());
            while (!descendants.isEmpty()) {
                ResourceType descendant = descendants.pop();
                if (!isLinkingDisabled(friend, descendant.getAbout(), linkType, policies)) {
                    return false;
                }
                descendants.addAll(descendant.getChildrenTypes());
            }
        }
        return true;
    }

    private ProcessSchemePolicies() {
        // no instance
    }

}
