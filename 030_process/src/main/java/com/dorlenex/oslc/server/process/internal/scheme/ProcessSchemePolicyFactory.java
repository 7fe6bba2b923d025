package com.dorlenex.oslc.server.process.internal.scheme;

import com.dorlenex.oslc.client.internal.requests.RequestExecutorManager;
import com.dorlenex.oslc.client.internal.requests.RequestTimeout;
import com.dorlenex.oslc.client.requests.cache.RootServicesCache;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.oslc.server.oauth.model.FriendState;
import com.dorlenex.oslc.server.process.LinkingTypesStore;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.model.ResourceType;
import com.dorlenex.oslc.server.process.scheme.model.FriendPolicy;
import com.dorlenex.oslc.server.process.scheme.model.LinkTypePolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicySet;
import com.dorlenex.oslc.server.process.scheme.model.ResourceTypePolicy;
import com.dorlenex.solstice.core.util.Throwables;

import java.net.ConnectException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the process scheme policy used for administration. It starts from the stored policies and
 * adds one friend policy per OAuth friend, and each friend policy is filled in asynchronously from
 * that friend's root services.
 */
public class ProcessSchemePolicyFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessSchemePolicyFactory.class);

    private final boolean resourceTypesOnly;
    private final ProcessSchemePolicySet storedPolicies;
    

    /**
     * Only supported link types that are user selectable take part. The result is a new list, and
     * it is empty when none qualify.
     */
    public static List<LinkType> getProcessLinkTypes() throws LinkingTypesStoreException {
        List<LinkType> linkTypes = new ArrayList<LinkType>();
        for(LinkType supportedLinkType : LinkingTypesStore.getInstance().getSupportedLinkTypes()) {
            if(supportedLinkType.isUserSelectable()) {
                linkTypes.add(supportedLinkType);
            }
        }
        return linkTypes;
    }

    public ProcessSchemePolicyFactory(boolean resourceTypesOnly, ProcessSchemePolicySet storedPolicies) {
        this.resourceTypesOnly = resourceTypesOnly;
        this.storedPolicies = storedPolicies;
    }

    public ProcessSchemePolicy create() throws LinkingTypesStoreException {
        // The stored scheme policy is reused when present, so stored settings carry over;
        // otherwise a new policy is used.
        ProcessSchemePolicy schemePolicy = storedPolicies.getSchemePolicy().orElseGet(ProcessSchemePolicy::new);
        try {
            List<LinkType> processLinkTypes = getProcessLinkTypes();
            Collection<Friend> friends = OAuthServer.getInstance().getFriendStore().getAllFriends();
            // With no friends, no thread pool is created and the stored or new scheme policy is
            // returned unchanged.
            if(!friends.isEmpty()) {
                // use a shared thread pool for all gatherings
                // ...however, limit the maximum capacity
                int poolSize = Math.min(5, friends.size());
                // For example, 12 friends give a pool of 5 threads, and 2 friends give 2 threads.
                RequestExecutorManager manager = RequestExecutorManager.newFixedThreadPool(poolSize);
                Collection<FriendPolicy> friendPolicies = new ArrayList<>();
                for(Friend friend : friends) {
                    FriendPolicy friendPolicy = createFriendPolicy(friend, processLinkTypes, manager);
                    friendPolicies.add(friendPolicy);
                }
                // Friend policies are attached to the scheme only after waiting for the gathering
                // tasks, and that wait is bounded by the GC_FRIENDS timeout. Taking the lock waits
                // for a task still filling its policy; the tasks that come later find the wait
                // cancelled and leave their policy as it is.
                manager.shutdownAndWait(RequestTimeout.GC_FRIENDS);
                synchronized (this) {
                    friendPolicies.forEach(schemePolicy::addFriendPolicy);
                }
            }
            return schemePolicy;

        } catch (ConsumerStoreException e) {
            String message = "An error occurred while loading the friends from storage";
            // A friend store failure becomes an OSLC server error response exception, logged
            // through LOGGER.
            OslcError error = OslcErrors.serverError(Errors.ProcessSchemePolicyFactory_FRIEND_STORE_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Returns at once, with the policy still unfilled. Its resource types and its friend state are
     * set later by a task on the manager's executor, so readers must wait on the manager first. A
     * task whose root services come after the wait was cancelled leaves them unset (OFFLINE).
     */
    private FriendPolicy createFriendPolicy(Friend friend, List<LinkType> processLinkTypes, RequestExecutorManager manager) {
        // initialize a policy from the storage or create a new one if nothing exists 
        FriendPolicy friendPolicy = storedPolicies.getFriendPolicy(friend).orElseGet(FriendPolicy::new);
                    
        // set a copy of the friend, with an OFFLINE state until its root services are reached
        Friend oauthFriend = new Friend();
        oauthFriend.setTitle(friend.getTitle());
        oauthFriend.setIdentifier(friend.getIdentifier());
        oauthFriend.setRootServices(friend.getRootServices());
        oauthFriend.setState(FriendState.OFFLINE.toString());
        friendPolicy.setFriend(oauthFriend);

        // update the resource and/or linkings policies from remote sources
        // this use an external executor so the time consuming remote queries can be done asynchronously
        manager.getExecutor().execute(() -> {
            try {
                // The state becomes OK only if all four catalogs are processed without an
                // exception. A failure on a later catalog can leave policies from earlier catalogs
                // added while the friend stays OFFLINE.
                RootServices rootServices = RootServicesCache.getInstance().getRootServices(friend.getRootServices());
                synchronized (this) {
                    if (manager.getCancellationMonitor().isCanceled()) {
                        return;
                    }
                    addResourceTypePolicies(processLinkTypes, friendPolicy, rootServices.getAmCatalog(), Domain.ARCHITECTURE_MANAGEMENT);
                    addResourceTypePolicies(processLinkTypes, friendPolicy, rootServices.getCmCatalog(), Domain.CHANGE_MANAGEMENT);
                    addResourceTypePolicies(processLinkTypes, friendPolicy, rootServices.getQmCatalog(), Domain.QUALITY_MANAGEMENT);
                    addResourceTypePolicies(processLinkTypes, friendPolicy, rootServices.getRmCatalog(), Domain.REQUIREMENT_MANAGEMENT);
                    // here the retrieval of the remote root services was OK, so we can just set a valid value for the connection state
                    oauthFriend.setState(FriendState.OK.toString());
                }
            } catch (Exception e) {
                // Unknown-host and refused-connection failures are logged without a stack trace;
                // any other failure logs the full exception.
                Optional<Throwable> connectCause = Throwables.getCauseInChain(e, UnknownHostException.class, ConnectException.class);
                if (connectCause.isPresent()) {
                    LOGGER.warn("Failed to fetch the root services {}: {}", friend.getRootServices(), connectCause.get().toString());
                } else {
                    LOGGER.warn("Failed to fetch the root services {}", friend.getRootServices(), e);
                }
                // in any case, the connection to the remote service has failed,
                // so we can not administrate the policies of this friend
                // the state of the friend has been kept as OFFLINE
            }
        });
        return friendPolicy;
    }
                                           
    private void addResourceTypePolicies(List<LinkType> processLinkTypes, FriendPolicy policy, URI rootServices, Domain domain) throws LinkingTypesStoreException {
        // A null catalog URI means the friend exposes no catalog for this domain, so nothing is
        // added for it.
        if(rootServices != null) {
            if(resourceTypesOnly) {
                addResourceTypePolicies(processLinkTypes, policy, domain);
            } else {
                addLinkTypePolicies(processLinkTypes, policy, domain);
            }
        }
    }
    
    /**
     * Synchronized on the factory because the tasks for several friends run concurrently on the
     * pool. Only one thread at a time builds policies.
     */
    private synchronized void addResourceTypePolicies(List<LinkType> processLinkTypes, FriendPolicy friendPolicy, Domain domain) throws LinkingTypesStoreException {
        // for each resource type of the domain, check if a process link type targets a compatible resource type
        for(ResourceType resourceType : resourceTypesByDomain(domain.getURI())) {
            boolean isResourceTypeSupported = false;
            Iterator<LinkType> iterator = processLinkTypes.iterator();
            // exit the loop either on the last item which was not verified OR on the first item which verify the condition
            while(!isResourceTypeSupported && iterator.hasNext()) {
                LinkType linkType = iterator.next();
                Optional<ResourceType> targetType = linkType.getTargetType();
                // A link type without a target type never makes a resource type supported.
                if(targetType.isPresent() && resourceType.isCompatibleWith(targetType.get())) {
                    isResourceTypeSupported = true;
                }
            }
            // then add the policy on the fly, directly on the friend object
            if(isResourceTypeSupported) {
                // The stored policy is looked up by the friend copy and the resource type URI. Its
                // resource type link is always refreshed with the current title.
                ResourceTypePolicy resourcePolicy = storedPolicies.getResourceTypePolicy(friendPolicy.getFriend(), resourceType.getAbout()).orElseGet(ResourceTypePolicy::new);
                resourcePolicy.setResourceType(new Link(resourceType.getAbout(), resourceType.getTitle()));
                friendPolicy.addResourceTypePolicy(resourcePolicy);
            }
        }
    }

    /**
     * In this mode the resource type policy is always built new. Only stored link type policies
     * are reused, and a resource type that ends up with no link type policy is dropped.
     */
    private synchronized void addLinkTypePolicies(List<LinkType> processLinkTypes, FriendPolicy friendPolicy, Domain domain) throws LinkingTypesStoreException {
        // for each resource type of the domain, collect the process link types with a supported source and a compatible target
        for(ResourceType resourceType : resourceTypesByDomain(domain.getURI())) {
            Set<URI> propertyDefinitions = new HashSet<>();
            ResourceTypePolicy resourcePolicy = new ResourceTypePolicy();
            resourcePolicy.setResourceType(new Link(resourceType.getAbout(), resourceType.getTitle()));
            for(LinkType linkType : processLinkTypes) {
                // The source range must be one of the supported resource types, while the target
                // is looked up among all resource types.
                Optional<ResourceType> sourceType = supportedResourceTypeFromURI(linkType.getSourceRange());
                if(sourceType.isPresent()) {
                    Optional<ResourceType> targetType = LinkingTypesStore.getInstance().getResourceType(linkType.getTargetRange());
                    if(targetType.isPresent() && resourceType.isCompatibleWith(targetType.get())) {
                        // When several link types share a property definition, only the first in
                        // list order gets a policy for this resource type.
                        boolean linkTypeAdded = propertyDefinitions.add(linkType.getPropertyDefinition());
                        if(linkTypeAdded) {
                            LinkTypePolicy linkPolicy = storedPolicies.getLinkTypePolicy(friendPolicy.getFriend(), resourceType.getAbout(), linkType.getPropertyDefinition()).orElseGet(LinkTypePolicy::new);
                            linkPolicy.setLinkType(new Link(linkType.getPropertyDefinition(), linkType.getTitle()));
                            linkPolicy.setSourceRange(new Link(linkType.getSourceRange(), sourceType.get().getTitle()));
                            resourcePolicy.addLinkTypePolicy(linkPolicy);
                        }
                    }
                }
            }
            // then add the resource type policy on the fly if it contains any link, directly on the friend object
            if(!resourcePolicy.getLinkTypePolicies().isEmpty()) {
                friendPolicy.addResourceTypePolicy(resourcePolicy);
            }
        }
    }

    /**
     * Matches on the exact URI and returns the first match, or empty when none.
     */
    private Optional<ResourceType> supportedResourceTypeFromURI(URI resourceTypeURI) throws LinkingTypesStoreException {
        return LinkingTypesStore.getInstance().getSupportedResourceTypes().stream()
                .filter(resourceType -> resourceType.getAbout().equals(resourceTypeURI))
                .findFirst();
    }

    /**
     * Objects.equals keeps this from failing when a domain has no URI.
     */
    private Collection<ResourceType> resourceTypesByDomain(URI domain) throws LinkingTypesStoreException {
        return LinkingTypesStore.getInstance().getResourceTypes().stream()
                .filter(resourceType -> Objects.equals(resourceType.getDomain().getAbout(), domain))
                .toList();
    }
}
