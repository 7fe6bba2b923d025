/*
 * Builds the response to a linking-target request: it fetches the target service provider and
 * narrows its services and dialogs to those usable for the requested linking type. call() resolves
 * a configuration trace and fetches the provider through that configuration. It then runs
 * scopeServiceDialogs, which removes dialogs in successive stages (domain, friend, range, artifact
 * type mapping, process scheme, subclass customization). Each stage changes the shared Service
 * objects in place, so later stages see only what earlier ones kept. The first stage that leaves
 * no dialogs of a kind is written onto the provider as a hint, and the surviving dialog URIs are
 * then tagged with a usage and the configuration.
 */
package com.dorlenex.oslc.server.process.internal.links.services;

import com.dorlenex.oslc.app.jazz.model.GlobalConfigurationAware;
import com.dorlenex.oslc.app.jazz.model.JazzProcess;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.requests.GetServiceProvider;
import com.dorlenex.oslc.core.model.OslcCore.Finder;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.core.process.model.Usage;
import com.dorlenex.oslc.core.process.query.OslcNamespaces;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.GlobalConfigurationResolver;
import com.dorlenex.oslc.server.process.LinkingType;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.ContainerFriendProvider;
import com.dorlenex.oslc.server.process.internal.LinkingArtifact;
import com.dorlenex.oslc.server.process.internal.types.ArtifactTypePolicies;
import com.dorlenex.oslc.server.process.links.model.LinkingScreeningContext;
import com.dorlenex.oslc.server.process.links.model.LinkingTarget;
import com.dorlenex.oslc.server.process.model.ConfigurationTrace;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.model.DorlenexProcess;
import com.dorlenex.oslc.server.process.scheme.model.LinkTypePolicy;
import com.dorlenex.oslc.server.process.scheme.model.LinkingPolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicySet;
import com.dorlenex.oslc.server.process.scheme.model.ResourceTypePolicy;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

/**
 * Subclasses supply customizeDialogs and getCustomizedDialogCause, which drive the last (CUSTOM)
 * filtering stage and the text explaining it.
 */
public abstract class GetLinkingTarget extends LinkingEndpoint {
    
    /**
     * Provider properties that explain why no dialogs are offered: the HINT properties carry one
     * of the string constants below, and the CAUSE properties are written only when the hint is
     * CUSTOM.
     */
    private static final QName MISSING_SELECTION_DIALOG_HINT = DorlenexProcess.qname("http://www.dorlenex.com/ns/process#missingSelectionDialogsHint");
    private static final QName MISSING_SELECTION_DIALOG_CAUSE = DorlenexProcess.qname("http://www.dorlenex.com/ns/process#missingSelectionDialogsCause");
    private static final QName MISSING_CREATION_DIALOG_HINT = DorlenexProcess.qname("http://www.dorlenex.com/ns/process#missingCreationDialogsHint");
    private static final QName MISSING_CREATION_DIALOG_CAUSE = DorlenexProcess.qname("http://www.dorlenex.com/ns/process#missingCreationDialogsCause");

    /**
     * Each hint names the stage at which dialogs ran out: DOMAIN means no service in the target
     * domain, MISSING_FRIEND means the delegate knows no friend, DISABLED_FRIEND means the
     * delegate knows one but the container provider does not return it, and the rest name the
     * filtering stages.
     */
    private static final String DOMAIN_HINT = "DOMAIN";
    private static final String MISSING_FRIEND_HINT = "MISSING_FRIEND";
    private static final String DISABLED_FRIEND_HINT = "DISABLED_FRIEND";
    private static final String RANGE_HINT = "RANGE";
    private static final String ARTIFACT_TYPE_MAPPING_HINT = "ARTIFACT_TYPE_MAPPING";
    private static final String SCHEME_HINT = "SCHEME";
    private static final String CUSTOM_HINT = "CUSTOM";
    
    /**
     * Request inputs: the linking type, the target service provider URI and an optional client
     * configuration.
     */
    private final LinkingScreeningContext linkingContext;

    protected GetLinkingTarget(LinkingArtifact linkingArtifact, LinkingScreeningContext linkingContext, HttpServletRequest request, HttpHeaders headers) {
        super(linkingArtifact, request, headers);
        this.linkingContext = RequestParameters.requireNonNull(linkingContext, "linkingContext");
    }

    /**
     * A dialog counts as disabled when any of its resource types has a policy that disables
     * linking, or, for creation dialogs only, a policy that disables creation dialogs.
     * Boolean.TRUE.equals treats a null flag as not disabled, and a dialog with no resource types
     * is never disabled.
     */
    private <T extends LinkingPolicy> boolean isDialogSchemeDisabled(Dialog dialog, boolean isCreationDialog, Function<URI, Optional<T>> policyFunction) {
        for (URI resourceType : dialog.getResourceTypes()) {
            Optional<T> policy = policyFunction.apply(resourceType);
            if (   policy.isPresent()
                && (   Boolean.TRUE.equals(policy.get().isLinkingDisabled())
                    || isCreationDialog && Boolean.TRUE.equals(policy.get().isCreationDialogDisabled()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one stage over every service, replacing each dialog array with what the customized
     * finder keeps; empty arrays are skipped, so the customizer is not called for them. A hint is
     * set only when the stage leaves zero dialogs and no earlier stage set one, so it names the
     * first stage that emptied that kind. For example, if RANGE keeps 2 selection dialogs and
     * SCHEME removes both, the hint is SCHEME, and the later CUSTOM stage leaves it unchanged.
     */
    private void filterServicesDialogs(List<Service> services, String filterHint, DialogFinderCustomizer filter, AtomicReference<String> missingSelectionDialogsHint, AtomicReference<String> missingCreationDialogsHint) throws LinkingTypesStoreException {
        int remoteCreationDialogCount = 0;
        int remoteSelectionDialogCount = 0;

        for (Service service : services) {
            if (service.getCreationDialogs().length > 0) {
                Finder<Dialog> creationsFinder = Finder.forCreationDialogs(service);
                filter.customize(creationsFinder, true);
                List<Dialog> creationDialogs = creationsFinder.findAll();
                remoteCreationDialogCount += creationDialogs.size();
                service.setCreationDialogs(creationDialogs.toArray(new Dialog[creationDialogs.size()]));
            }
            if (service.getSelectionDialogs().length > 0) {
                Finder<Dialog> selectionsFinder = Finder.forSelectionDialogs(service);
                filter.customize(selectionsFinder, false);
                List<Dialog> selectionDialogs = selectionsFinder.findAll();
                remoteSelectionDialogCount += selectionDialogs.size();
                service.setSelectionDialogs(selectionDialogs.toArray(new Dialog[selectionDialogs.size()]));
            }
        }
        if (remoteSelectionDialogCount == 0 && missingSelectionDialogsHint.get() == null) {
            missingSelectionDialogsHint.set(filterHint);
        }
        if (remoteCreationDialogCount == 0 && missingCreationDialogsHint.get() == null) {
            missingCreationDialogsHint.set(filterHint);
        }
    }

    /**
     * Only a CUSTOM hint gets a cause, taken from the subclass; when the subclass returns empty,
     * the cause property stays unset.
     */
    private void setCustomHintCause(String hint, LinkingType linkingType, ServiceProvider provider, QName property) {
        if (CUSTOM_HINT.equals(hint)) {
            // The property passed in decides whether the cause is requested for creation or for
            // selection dialogs.
            boolean isCreationDialog = MISSING_CREATION_DIALOG_CAUSE.equals(property);
            Optional<String> cause = getCustomizedDialogCause(linkingType, linkingArtifact.getArtifact(), linkingArtifact.getContainer(), isCreationDialog);
            if (cause.isPresent()) {
                ResourceProperties.setString(provider, property, cause.get());
            }
        }
    }
    
    /**
     * Keeps only the services of the target domain and then filters their dialogs stage by stage.
     * Every early return writes the same hint for both dialog kinds and clears the provider's
     * services.
     */
    private void scopeServiceDialogs(ServiceProvider provider, LinkingType linkingType) throws LinkingTypesStoreException {
        List<Service> services = Finder.forServices(provider).domain(linkingType.getTargetDomain()).findAll();

        if (services.isEmpty()) {
            ResourceProperties.setString(provider, MISSING_CREATION_DIALOG_HINT, DOMAIN_HINT);
            ResourceProperties.setString(provider, MISSING_SELECTION_DIALOG_HINT, DOMAIN_HINT);
            provider.setServices(null);
            return;
        }

        ContainerFriendProvider containerFriendsProvider = getContainerFriends();
        // The delegate lookup is done first, so that a friend missing entirely (MISSING_FRIEND)
        // can be told apart from one the container provider does not return (DISABLED_FRIEND).
        Optional<Friend> optionalFriend = containerFriendsProvider.getDelegate().getFriend(linkingContext.getServiceProvider());

        if (!optionalFriend.isPresent()) {
            ResourceProperties.setString(provider, MISSING_CREATION_DIALOG_HINT, MISSING_FRIEND_HINT);
            ResourceProperties.setString(provider, MISSING_SELECTION_DIALOG_HINT, MISSING_FRIEND_HINT);
            provider.setServices(null);
            return;
        }

        optionalFriend = containerFriendsProvider.getFriend(linkingContext.getServiceProvider());

        if (!optionalFriend.isPresent()) {
            ResourceProperties.setString(provider, MISSING_CREATION_DIALOG_HINT, DISABLED_FRIEND_HINT);
            ResourceProperties.setString(provider, MISSING_SELECTION_DIALOG_HINT, DISABLED_FRIEND_HINT);
            provider.setServices(null);
            return;
        }
        final Friend friend = optionalFriend.get();

        // These references carry the first recorded hint across all stage calls, including those
        // made from inside lambdas.
        AtomicReference<String> missingSelectionDialogsHint = new AtomicReference<>();
        AtomicReference<String> missingCreationDialogsHint = new AtomicReference<>();

        // RANGE stage: the linking type adds its own criteria, the same for creation and selection
        // dialogs.
        filterServicesDialogs(services, RANGE_HINT, (filter, isCreationDialog) -> linkingType.filter(filter), missingSelectionDialogsHint, missingCreationDialogsHint);

        // Artifact type mapping stage: when a mapping is passed to the callback and it disables
        // creation dialogs for the link type's property, every creation dialog is dropped and
        // selection dialogs are kept.
        ArtifactTypePolicies.ifImplementedAndApplicableOn(
            linkingArtifact.getArtifact(),
            mapping -> {
                // This is false whenever the linking type has no link type.
                boolean isCreationDialogDisabled = linkingType.getLinkType().isPresent() && ArtifactTypePolicies.isCreationDialogDisabled(linkingType.getLinkType().get().getPropertyDefinition(), mapping);
                filterServicesDialogs(services, ARTIFACT_TYPE_MAPPING_HINT, (filter, isCreationDialog) -> filter.predicate((d) -> !isCreationDialog || !isCreationDialogDisabled), missingSelectionDialogsHint, missingCreationDialogsHint);
                return null;
            }
        );

        // SCHEME stage: policies are looked up for the friend and each dialog resource type,
        // narrowed by the link type's property definition when there is one, and otherwise by
        // resource type alone.
        ProcessSchemePolicySet policies = containerFriendsProvider.getProcessSchemePolicySet();
        filterServicesDialogs(
                services,
                SCHEME_HINT,
                (filter, isCreationDialog) -> {
                    Optional<LinkType> linkType = linkingType.getLinkType();

                    if (linkType.isPresent()) {
                        URI propertyDefinition = linkType.get().getPropertyDefinition();
                        Function<URI, Optional<LinkTypePolicy>> function = (t) -> policies.getLinkTypePolicy(friend, t, propertyDefinition);
                        filter.predicate((d) -> !isDialogSchemeDisabled(d, isCreationDialog, function));
                    } else {
                        Function<URI, Optional<ResourceTypePolicy>> function = (t) -> policies.getResourceTypePolicy(friend, t);
                        filter.predicate((d) -> !isDialogSchemeDisabled(d, isCreationDialog, function));
                    }
                },
                missingSelectionDialogsHint,
                missingCreationDialogsHint);
        
        // The subclass changes the services directly; the CUSTOM stage that follows adds no
        // criteria and only recounts, so an emptying done by customizeDialogs is reported as
        // CUSTOM.
        this.customizeDialogs(services, linkingType, linkingArtifact.getArtifact(), linkingArtifact.getContainer());
        filterServicesDialogs(services, CUSTOM_HINT, (filter, isCreationDialog) -> {}, missingSelectionDialogsHint, missingCreationDialogsHint);
        
        // The filtered list is written back, so the provider now holds only target-domain
        // services.
        provider.setServices(services.toArray(new Service[services.size()]));
        
        if (missingCreationDialogsHint.get() != null) {
            ResourceProperties.setString(provider, MISSING_CREATION_DIALOG_HINT, missingCreationDialogsHint.get());
        }
        if (missingSelectionDialogsHint.get() != null) {
            ResourceProperties.setString(provider, MISSING_SELECTION_DIALOG_HINT, missingSelectionDialogsHint.get());
        }

        setCustomHintCause(missingCreationDialogsHint.get(), linkingType, provider, MISSING_CREATION_DIALOG_CAUSE);
        setCustomHintCause(missingSelectionDialogsHint.get(), linkingType, provider, MISSING_SELECTION_DIALOG_CAUSE);

        // Labels and default usages are adjusted only after filtering, so that only the dialogs
        // actually returned are compared.
        ensureDialogsConsistency(services);
    }
    
    private void ensureDialogsConsistency(List<Service> services) {
        for (Service service : services) {
            ensureDialogsConsistency(service, (s) -> Finder.forCreationDialogs(s));
            ensureDialogsConsistency(service, (s) -> Finder.forSelectionDialogs(s));
        }
    }

    private void ensureDialogsConsistency(Service service, Function<Service, Finder<Dialog>> finder) {
        ensureUniqueDialogLabels(service, finder);
        ensureUniqueDialogDefaultUsage(service, finder);
    }
    
    /**
     * If any label repeats, every dialog of that kind in the service takes its title as its label.
     * For example, labels [A, A, B] give 3 - 2 = 1 duplicate, so all three are relabeled. Two null
     * labels also count as a duplicate.
     */
    private void ensureUniqueDialogLabels(Service service, Function<Service, Finder<Dialog>> finder) {
        List<Dialog> dialogs = finder.apply(service).findAll();
        List<String> labels = dialogs.stream().map(Dialog::getLabel).toList();
        int nonUniqueLabels = labels.size() - new HashSet<>(labels).size();

        if (nonUniqueLabels != 0) {
            dialogs.forEach(dialog -> dialog.setLabel(dialog.getTitle()));
        }
    }
    
    /**
     * When a service has a default dialog for requirements (that is not also typed as a
     * collection), the default usage is removed from its default dialogs for collections, so only
     * the requirement dialog stays the default. Dialogs typed as both are in neither list and are
     * left alone.
     */
    private void ensureUniqueDialogDefaultUsage(Service service, Function<Service, Finder<Dialog>> finder) {
        List<Dialog> requirementDialogs = getDefaultDialogs(service, finder, ResourceType.REQUIREMENT, ResourceType.REQUIREMENT_COLLECTION);

        if (!requirementDialogs.isEmpty()) {
            List<Dialog> collectionDialogs = getDefaultDialogs(service, finder, ResourceType.REQUIREMENT_COLLECTION, ResourceType.REQUIREMENT);
            if (!collectionDialogs.isEmpty()) {
                collectionDialogs.forEach(dialog -> {
                    Set<URI> usages = new HashSet<>(Arrays.asList(dialog.getUsages()));
                    usages.remove(Usage.DEFAULT.getUsage());
                    dialog.setUsages(usages.toArray(new URI[usages.size()]));
                });
            }
        }
    }

    /**
     * Finds the default-usage dialogs typed with includeType that are not also typed with
     * excludeType.
     */
    private List<Dialog> getDefaultDialogs(Service service, Function<Service, Finder<Dialog>> finder, ResourceType includeType, ResourceType excludeType) {
        return finder.apply(service).defaultUsage()
            .resourceType(includeType.getURI())
            .excludeResourceType(excludeType.getURI())
            .findAll();
    }

    /**
     * A configuration sent by the client takes precedence; otherwise the resolver may still return
     * empty, and then no configuration is applied.
     */
    private Optional<ConfigurationTrace> getConfigurationTrace(LinkingType linkingType) {
        Link clientConfiguration = linkingContext.getConfiguration();
        if (clientConfiguration != null) {
            return Optional.of(ConfigurationTrace.of(clientConfiguration));
        } else {
            // uses global configuration resolver as fallback
            GlobalConfigurationResolver gcResolver = GlobalConfigurationResolver.getInstance();
            return gcResolver.resolve(linkingArtifact.getArtifact(), linkingArtifact.getContainer(), linkingType);
        }
    }
    
    @Override
    public Response call() throws LinkingTypesStoreException {
        // The order matters: configuration, then fetching the provider, then scoping, then usage
        // tagging, and the configuration is applied to dialog URIs last.
        LinkingType linkingType = LinkingType.of(linkingContext.getLinkingType(), linkingArtifact.getArtifact());

        Optional<ConfigurationTrace> gcTrace = getConfigurationTrace(linkingType);
        ConfigContext context = gcTrace.isPresent()
            ? ConfigContext.of(gcTrace.get().getConfiguration())
            : ConfigContext.empty();

        // The provider URI is fetched through the configuration context, which is empty when there
        // is no trace.
        ServiceProvider provider = WebAppResourceRequest.call(request, client ->
            new GetServiceProvider(client, context.apply(linkingContext.getServiceProvider())).get()
        );

        // The awareness is written onto the provider as its lowercase name, and it later decides
        // whether dialog URIs receive the configuration.
        GlobalConfigurationAware gcAwareness = GlobalConfigurationAware.forLinkingArtifactOf(provider);
        JazzProcess.setGlobalConfigurationAware(provider, gcAwareness.name().toLowerCase());
        
        scopeServiceDialogs(provider, linkingType);

        LinkingTarget target = new LinkingTarget();
        target.setServiceProvider(provider);

        assignDialogLinkTypeUsage(linkingType, provider);

        if (gcTrace.isPresent()) {
            target.setConfigurationTrace(gcTrace.get());

            // Dialog URIs carry the configuration only when a trace exists and the provider is not
            // marked NO.
            if (gcAwareness != GlobalConfigurationAware.NO) {
                for (Service service : provider.getServices()) {
                    for (Dialog dialog : service.getCreationDialogs()) {
                        dialog.setDialog(context.apply(dialog.getDialog()));
                    }
                    for (Dialog dialog : service.getSelectionDialogs()) {
                        dialog.setDialog(context.apply(dialog.getDialog()));
                    }
                }
            }
        }
        return OslcResponses.ok(target).build(request, headers);
    }

    /**
     * Converts the link type's backlink property into a prefixed name using the well-known
     * namespaces, and appends it to every dialog URI as an oslc:usage query parameter. With no
     * link type, no backlink or no known prefix, the dialogs are left unchanged.
     */
    private void assignDialogLinkTypeUsage(LinkingType linkingType, ServiceProvider provider) {
        linkingType.getLinkType()
            .map(LinkType::getBacklinkPropertyDefinition)
            .map(URI::toString)
            .flatMap(backlink -> OslcNamespaces.wellKnown().getPrefixed(backlink))
            .ifPresent(linkType -> {
                for (Service service : provider.getServices()) {
                    for (Dialog dialog : service.getCreationDialogs()) {
                        dialog.setDialog(UriBuilder.fromUri(dialog.getDialog()).queryParam("oslc:usage", linkType).build());
                    }
                    for (Dialog dialog : service.getSelectionDialogs()) {
                        dialog.setDialog(UriBuilder.fromUri(dialog.getDialog()).queryParam("oslc:usage", linkType).build());
                    }
                }
            });
    }

    /**
     * Hook that may change services in place; it runs after the scheme stage and before the CUSTOM
     * recount.
     */
    protected abstract void customizeDialogs(List<Service> services, LinkingType linkingType, ApplicationArtifact artifact, ApplicationContainer container);
    
    /**
     * Explanation text for a CUSTOM hint, requested separately for creation and for selection
     * dialogs.
     */
    protected abstract Optional<String> getCustomizedDialogCause(LinkingType linkingType, ApplicationArtifact artifact, ApplicationContainer container, boolean isCreationDialog);

    /**
     * Adds criteria to one dialog finder, and is told whether that finder covers creation dialogs.
     */
    @FunctionalInterface
    private static interface DialogFinderCustomizer {
        void customize(Finder<Dialog> finder, boolean isCreationDialog) throws LinkingTypesStoreException;
    }
}
