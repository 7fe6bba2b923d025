/*
 * Builds an explanation of why an artifact can or cannot link through a given linking type,
 * returned as a Feedback document of success, error and info messages. createFeedback runs a fixed
 * chain of stages: association lookup, link-type support, registered friends, enabled friends, an
 * optional artifact type mapping policy, the linking scheme and subclass customization. Each stage
 * narrows one shared map of ContainerScope values, recomputes which scopes still support the
 * linking type, and stops at the first stage that leaves none. Success details are HTML fragments
 * listing project areas, whose URIs are rewritten and mapped back by ProjectAreaUriProvider.
 */
package com.dorlenex.oslc.server.process.internal.links.services;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.LinkingType;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.ContainerFriendProvider;
import com.dorlenex.oslc.server.process.internal.LinkingArtifact;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.internal.types.ArtifactTypePolicies;
import com.dorlenex.oslc.server.process.links.model.ContainerScope;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.text.MessageFormat;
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
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

/**
 * Provides explanation of the linking scope computed for a linking type.
 */
public abstract class GetLinkingScopeExplanation extends LinkingEndpoint {

    /**
     * Markup fragments used to assemble the HTML detail strings attached to success messages.
     */
    private static final String HTML_DIV_START = "<div>"; //$NON-NLS-1$
    private static final String HTML_DIV_END = "</div>"; //$NON-NLS-1$
    private static final String HTML_UL_START = "<ul>"; //$NON-NLS-1$
    private static final String HTML_UL_END = "</ul>"; //$NON-NLS-1$
    private static final String HTML_LI_START = "<li>"; //$NON-NLS-1$
    private static final String HTML_LI_END = "</li>"; //$NON-NLS-1$

    /**
     * Resolved from the required linkingType request parameter against the artifact; each stage
     * keeps only scopes whose link types match it.
     */
    private final LinkingType linkingType;
    private final Messages messages;
    /**
     * Wording inserted into messages: the link type term when the linking type carries a LinkType,
     * otherwise the domain term.
     */
    private final String linkingTypeTerm;
    /**
     * One instance per request, so URIs converted while building scopes can later be mapped back
     * when rendering the detail lists.
     */
    private final ProjectAreaUriProvider projectAreaUriProvider;

    /**
     * Maps a service provider to the key URI used for its container scope, remembering each
     * rewritten URI so it can be turned back into the plain project area URI.
     */
    private static class ProjectAreaUriProvider implements Function<ServiceProvider, URI> {
        private static final String PROJECT_AREA_URI_TITLE_PARAM = "oslc_connect_provider_title"; //$NON-NLS-1$
        /**
         * Filled only by apply; toProjectArea depends on apply having run first for the same URI.
         */
        private final Map<URI, URI> convertedToOriginal = new HashMap<>();
        @Override
        public URI apply(ServiceProvider serviceProvider) {
            URI[] details = serviceProvider.getDetails();
            // A provider with no details is keyed by its about URI, which toProjectArea then
            // returns unchanged because it is never put in the map.
            if (details.length == 0) {
                return serviceProvider.getAbout();
            }
            URI projectArea = details[0];
            // The first detail URI is taken as the project area and the provider title added as a
            // query parameter, so two providers sharing a project area but with different titles
            // get different keys; for detail P and title Alpha the key is P with
            // oslc_connect_provider_title=Alpha.
            URI converted = Uris.builder(projectArea).queryParam(PROJECT_AREA_URI_TITLE_PARAM, serviceProvider.getTitle()).build();
            convertedToOriginal.put(converted, projectArea);
            return converted;
        }
        private URI toProjectArea(URI serviceProvider) {
            // Unknown URIs fall through unchanged, so the about-URI case needs no entry.
            return convertedToOriginal.getOrDefault(serviceProvider, serviceProvider);
        }
    }

    /**
     * Reads the request parameters once; the linking type and wording fixed here are used by every
     * stage of createFeedback.
     */
    protected GetLinkingScopeExplanation(LinkingArtifact linkingArtifact, HttpServletRequest servletRequest, HttpHeaders headers) throws LinkingTypesStoreException {
        super(linkingArtifact, servletRequest, headers);
        RequestParameters parameters = RequestParameters.of(servletRequest);
        this.linkingType = LinkingType.of(parameters.getRequiredURI("linkingType"), linkingArtifact.getArtifact()); //$NON-NLS-1$
        this.messages = Messages.getInstance();
        if (linkingType.getLinkType().isPresent()) {
            this.linkingTypeTerm = this.messages.GetLinkingScope_LINK_TYPE;
        } else {
            this.linkingTypeTerm = this.messages.GetLinkingScope_DOMAIN;
        }
        this.projectAreaUriProvider = new ProjectAreaUriProvider();
    }

    /**
     * The response is always built as OK; failures are carried as error messages inside the
     * feedback, not as an HTTP error status.
     */
    @Override
    public Response call() throws LinkingTypesStoreException {
        var feedback = createFeedback();
        return OslcResponses.ok(feedback).build(super.request, super.headers);
    }

    /**
     * Keeps a scope if any of its link types matches the requested linking type; a scope with no
     * link types is dropped.
     */
    private Collection<ContainerScope> getLinkingTypeSupportingContainers(Collection<ContainerScope> containerScopes) {
        return containerScopes.stream()
            .filter(containerScope -> Arrays.stream(containerScope.getLinkTypes()).anyMatch(linkingType::matches))
            .collect(Collectors.toList());
    }

    /**
     * Each stage saves the current result as previousContainers, lets filterScopes alter the
     * shared containerScopes map, then recomputes the supporting scopes. An empty result adds an
     * error and info and returns at once, so later stages never run; otherwise a success message
     * compares the two sets to show which project areas the stage removed.
     */
    private Feedback createFeedback() throws LinkingTypesStoreException {
        var feedback = new Feedback();

        // check Link type 'user selectable' attribute, if applicable
        Optional<LinkType> linkType = this.linkingType.getLinkType();
        // A link type that users may not select ends the explanation before associations are
        // examined, with an error and no info message.
        if (linkType.isPresent() && !linkType.get().isUserSelectable()) {
            return feedback.addError(messages.GetLinkingScope_EXPLAIN_LINK_TYPE_SELECTABLE, messages.GetLinkingScope_EXPLAIN_LINK_TYPE_SELECTABLE_ERROR);
        }
        
        // check association
        Collection<ProjectAreaAssociation> associations = getAssociations();
        // Without associations nothing else can be evaluated; the error details name the label of
        // the artifact's container.
        if (associations.isEmpty()) {
            feedback.addError(
                messages.GetLinkingScope_EXPLAIN_ASSOCIATIONS_ERROR,
                NLS.bind(messages.GetLinkingScope_EXPLAIN_ASSOCIATIONS_ERROR_DETAILS, linkingArtifact.getContainer().getResource().getLabel()));
            feedback.addInfo(messages.GetLinkingScope_EMPTY_ASSOCIATIONS_INFO);
            return feedback;
        }
        // This first set only names the associated project areas for the success message and is
        // built separately from the scoped map below.
        Collection<ContainerScope> containers = getContainerScopes(associations);
        addAssociationsSuccess(containers, feedback);

        // The map the later filters work on; it is keyed by the URIs the shared
        // projectAreaUriProvider produces, matching the keys in getContainerScopes.
        Map<URI, ContainerScope> containerScopes = new HashMap<>();
        for (ProjectAreaAssociation association : associations) {
            scopeAssociation(association, containerScopes, projectAreaUriProvider);
        }
        
        // The first comparison is between all associated containers and those supporting the
        // linking type, so rejected entries are associations lacking support.
        var previousContainers = containers;
        containers = getLinkingTypeSupportingContainers(containerScopes.values());
        if (containers.isEmpty()) {
            String message = NLS.bind(messages.GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_ERROR, linkingTypeTerm);
            feedback.addError(message, NLS.bind(messages.GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_ERROR_DETAILS, linkingType.getTitle()));
            feedback.addInfo(NLS.bind(messages.GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_INFO, linkingTypeTerm));
            return feedback;
        }
        addScopedAssociationsSuccess(previousContainers, containers, feedback);
        
        ContainerFriendProvider containerFriends = getContainerFriends();

        // filter according to existing friends
        previousContainers = containers;
        // Narrowed by the delegate of the friend provider, while the next stage passes the
        // provider itself, so the two stages can reject different project areas.
        filterScopes(containerScopes, scopes -> scopeFriends(scopes, containerFriends.getDelegate()));
        containers = getLinkingTypeSupportingContainers(containerScopes.values());
        if (containers.isEmpty()) {
            feedback.addError(this.messages.GetLinkingScope_EXPLAIN_MISSING_FRIENDS_SUPPORT_ERROR, this.messages.GetLinkingScope_EXPLAIN_MISSING_FRIENDS_SUPPORT_ERROR_DETAILS);
            feedback.addInfo(NLS.bind(this.messages.GetLinkingScope_EXPLAIN_MISSING_FRIENDS_SUPPORT_INFO, this.linkingTypeTerm));
            return feedback;
        }
        addExistingFriendsSuccess(previousContainers, containers, feedback);

        // filter according to enabled friends
        previousContainers = containers;
        // Scopes that survived the registered-friends stage are checked again here, so any removal
        // is reported as a disabled friend.
        filterScopes(containerScopes, scopes -> scopeFriends(scopes, containerFriends));
        containers = getLinkingTypeSupportingContainers(containerScopes.values());
        if (containers.isEmpty()) {
            feedback.addError(this.messages.GetLinkingScope_EXPLAIN_DISABLED_FRIENDS_SUPPORT_ERROR, this.messages.GetLinkingScope_EXPLAIN_DISABLED_FRIENDS_SUPPORT_ERROR_DETAILS);
            feedback.addInfo(NLS.bind(this.messages.GetLinkingScope_EXPLAIN_DISABLED_FRIENDS_SUPPORT_INFO, this.linkingTypeTerm));
            return feedback;
        }
        addEnabledFriendsSuccess(previousContainers, containers, feedback);
        
        // Skipped entirely when no artifact type mapping store is implemented; previousContainers
        // then still holds the enabled-friends result for the scheme stage.
        if (ArtifactTypePolicies.isArtifactTypeMappingStoreImplemented()) {
            // filter according to artifact type mapping
            previousContainers = containers;
            filterScopes(containerScopes, scopes -> scopeArtifactTypeMapping(scopes));
            containers =  getLinkingTypeSupportingContainers(containerScopes.values());
            if (containers.isEmpty()) {
                feedback.addError(NLS.bind(messages.GetLinkingScope_EXPLAIN_ARTIFACT_TYPE_POLICY_SUPPORT_ERROR, linkingTypeTerm), NLS.bind(messages.GetLinkingScope_EXPLAIN_ARTIFACT_TYPE_POLICY_SUPPORT_ERROR_DETAILS, linkingType.getTitle()));
                feedback.addInfo(NLS.bind(messages.GetLinkingScope_EXPLAIN_ARTIFACT_TYPE_POLICY_SUPPORT_INFO, this.linkingTypeTerm));
                return feedback;
            }
            addArtifactTypeMappingPolicySuccess(previousContainers, containers, feedback);
        }

        // filter according to linking scheme
        previousContainers = containers;
        // Linking scheme filtering uses the same friend provider as the enabled-friends stage.
        filterScopes(containerScopes, scopes -> scopeLinkingScheme(scopes, containerFriends));
        containers = getLinkingTypeSupportingContainers(containerScopes.values());
        if (containers.isEmpty()) {
            feedback.addError(NLS.bind(this.messages.GetLinkingScope_EXPLAIN_POLICY_SUPPORT_ERROR, this.linkingTypeTerm), NLS.bind(this.messages.GetLinkingScope_EXPLAIN_POLICY_SUPPORT_ERROR_DETAILS, this.linkingType.getTitle()));
            feedback.addInfo(NLS.bind(this.messages.GetLinkingScope_EXPLAIN_POLICY_SUPPORT_INFO, this.linkingTypeTerm));
            return feedback;
        }
        addSchemePolicySuccess(previousContainers, containers, feedback);
        
        // filter according to customized scopes
        previousContainers = containers;
        // Subclass hook applied last; it sees the artifact and container so it can remove scopes
        // by its own rules.
        filterScopes(containerScopes, scopes -> customizeScopes(scopes, this.linkingArtifact.getArtifact(), this.linkingArtifact.getContainer()));
        containers = getLinkingTypeSupportingContainers(containerScopes.values());
        if (containers.isEmpty()) {
            // A subclass explanation replaces the generic messages; its messages are copied one by
            // one into this feedback.
            Optional<Feedback> customFeedback = getCustomizedScopesFeedback(linkingType, this.linkingArtifact.getArtifact(), this.linkingArtifact.getContainer());
            if (customFeedback.isPresent()) {
                Arrays.stream(customFeedback.get().getMessages()).forEach(feedback::addMessage);
            } else {
                feedback.addError(NLS.bind(messages.GetLinkingScope_EXPLAIN_DISABLED, linkingTypeTerm));
                feedback.addInfo(NLS.bind(messages.GetLinkingScope_EXPLAIN_DISABLED_INFO, linkingTypeTerm));
            }
            return feedback;
        }
        // Reached only when every stage left at least one supporting scope.
        addFinalSuccess(previousContainers, containers, feedback);
        return feedback;
    }

    /**
     * Called only when customizeScopes removed every supporting scope; an empty Optional makes
     * createFeedback fall back to the generic disabled messages.
     */
    protected abstract Optional<Feedback> getCustomizedScopesFeedback(LinkingType linkingType, ApplicationArtifact artifact, ApplicationContainer container);
    
    /**
     * Applied through filterScopes as the final stage of createFeedback, after all policy filters.
     */
    protected abstract void customizeScopes(Collection<ContainerScope> scopes, ApplicationArtifact artifact, ApplicationContainer container);

    /**
     * Providers that map to the same key URI collapse into one scope, and the first provider's
     * title becomes its label.
     */
    private Collection<ContainerScope> getContainerScopes(Collection<ProjectAreaAssociation> associations) {
        Map<URI, ContainerScope> containerScopes = new HashMap<>();
        for (ProjectAreaAssociation association : associations) {
            ServiceProvider provider = association.getServiceProvider();
            // Calling apply here also records the key-to-project-area mapping used later by
            // appendContainerDetails.
            containerScopes.computeIfAbsent(projectAreaUriProvider.apply(provider), uri -> {
                var containerScope = new ContainerScope();
                containerScope.setServiceProvider(new Link(uri, provider.getTitle()));
                return containerScope;
            });
        }
        return containerScopes.values();
    }

    /**
     * A previous scope counts as rejected when no new scope has an equal service provider Link;
     * with n previous and m new scopes this takes n times m comparisons.
     */
    private Collection<ContainerScope> getRejectedContainerScopes(Collection<ContainerScope> previousContainers, Collection<ContainerScope> newContainers) {
        return previousContainers.stream()
                .filter(previousContainer -> newContainers.stream().noneMatch(newContainer -> Objects.equals(newContainer.getServiceProvider(), previousContainer.getServiceProvider())))
                .collect(Collectors.toList());
    }

    private void addAssociationsSuccess(Collection<ContainerScope> containers, Feedback feedback) {
        feedback.addSuccess(messages.GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUCCESS,
            getContainerDetails(messages.GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUCCESS_DETAILS, containers));
    }

    /**
     * Friend stages add a success message only when they removed something, unlike the
     * association, policy and final stages which always report.
     */
    private void addExistingFriendsSuccess(Collection<ContainerScope> previousContainers, Collection<ContainerScope> newContainers, Feedback feedback) {
        Collection<ContainerScope> rejectedContainers = getRejectedContainerScopes(previousContainers, newContainers);
        if (rejectedContainers.isEmpty()) {
            return;
        }
        String description = messages.GetLinkingScope_EXPLAIN_REGISTERED_FRIENDS_SUPPORT_SUCCESS_SOME;
        String details = getContainerDetails(messages.GetLinkingScope_EXPLAIN_REGISTERED_FRIENDS_SUPPORT_SUCCESS_DETAILS_ON, newContainers, messages.GetLinkingScope_EXPLAIN_REGISTERED_FRIENDS_SUPPORT_SUCCESS_DETAILS_OFF, rejectedContainers);
        feedback.addSuccess(description, details);
    }

    /**
     * Same pattern as the registered-friends report, for the enabled-friends stage.
     */
    private void addEnabledFriendsSuccess(Collection<ContainerScope> previousContainers, Collection<ContainerScope> newContainers, Feedback feedback) {
        Collection<ContainerScope> rejectedContainers = getRejectedContainerScopes(previousContainers, newContainers);
        if (rejectedContainers.isEmpty()) {
            return;
        }
        String description = messages.GetLinkingScope_EXPLAIN_ENABLED_FRIENDS_SUPPORT_SUCCESS_SOME;
        String details = getContainerDetails(messages.GetLinkingScope_EXPLAIN_ENABLED_FRIENDS_SUPPORT_SUCCESS_DETAILS_ON, newContainers, messages.GetLinkingScope_EXPLAIN_ENABLED_FRIENDS_SUPPORT_SUCCESS_DETAILS_OFF, rejectedContainers);
        feedback.addSuccess(description, details);
    }

    /**
     * Picks the all or some wording by whether any associated project area lacked support, and
     * lists the rejected ones under a separate heading.
     */
    private void addScopedAssociationsSuccess(Collection<ContainerScope> previousContainers, Collection<ContainerScope> newContainers, Feedback feedback) {
        Collection<ContainerScope> rejectedContainers = getRejectedContainerScopes(previousContainers, newContainers);
        String description = rejectedContainers.isEmpty() ?
            NLS.bind(messages.GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_SUCCESS_ALL, linkingTypeTerm) :
            NLS.bind(messages.GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_SUCCESS_SOME, linkingTypeTerm);
        String details = getContainerDetails(messages.GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_SUCCESS_DETAILS_ON, newContainers, messages.GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_SUCCESS_DETAILS_OFF, rejectedContainers);
        feedback.addSuccess(description, details);
    }

    /**
     * Same all or some choice, for scopes removed by the artifact type mapping policy.
     */
    private void addArtifactTypeMappingPolicySuccess(Collection<ContainerScope> previousContainers, Collection<ContainerScope> newContainers, Feedback feedback) {
        Collection<ContainerScope> rejectedContainers = getRejectedContainerScopes(previousContainers, newContainers);
        String description = rejectedContainers.isEmpty() ?
            NLS.bind(messages.GetLinkingScope_EXPLAIN_ARTIFACT_TYPE_POLICY_SUPPORT_SUCCESS_ALL, linkingTypeTerm) :
            NLS.bind(messages.GetLinkingScope_EXPLAIN_ARTIFACT_TYPE_POLICY_SUPPORT_SUCCESS_SOME, linkingTypeTerm);
        String details = getContainerDetails(messages.GetLinkingScope_EXPLAIN_ARTIFACT_TYPE_POLICY_SUPPORT_SUCCESS_DETAILS_ON, newContainers, messages.GetLinkingScope_EXPLAIN_ARTIFACT_TYPE_POLICY_SUPPORT_SUCCESS_DETAILS_OFF, rejectedContainers);
        feedback.addSuccess(description, details);
    }

    /**
     * Same all or some choice, for scopes removed by the linking scheme policy.
     */
    private void addSchemePolicySuccess(Collection<ContainerScope> previousContainers, Collection<ContainerScope> newContainers, Feedback feedback) {
        Collection<ContainerScope> rejectedContainers = getRejectedContainerScopes(previousContainers, newContainers);
        String description = rejectedContainers.isEmpty() ?
            NLS.bind(messages.GetLinkingScope_EXPLAIN_POLICY_SUPPORT_SUCCESS_ALL, linkingTypeTerm) :
            NLS.bind(messages.GetLinkingScope_EXPLAIN_POLICY_SUPPORT_SUCCESS_SOME, linkingTypeTerm);
        String details = getContainerDetails(messages.GetLinkingScope_EXPLAIN_POLICY_SUPPORT_SUCCESS_DETAILS_ON, newContainers, messages.GetLinkingScope_EXPLAIN_POLICY_SUPPORT_SUCCESS_DETAILS_OFF, rejectedContainers);
        feedback.addSuccess(description, details);
    }

    /**
     * The rejected set only selects the wording here; the details list just the surviving project
     * areas.
     */
    private void addFinalSuccess(Collection<ContainerScope> previousContainers, Collection<ContainerScope> newContainers, Feedback feedback) {
        Collection<ContainerScope> rejectedContainers = getRejectedContainerScopes(previousContainers, newContainers);
        String description = rejectedContainers.isEmpty() ?
            NLS.bind(messages.GetLinkingScope_EXPLAIN_SUCCESS_ALL, linkingTypeTerm) :
            NLS.bind(messages.GetLinkingScope_EXPLAIN_SUCCESS_SOME, linkingTypeTerm);
        String details = getContainerDetails(messages.GetLinkingScope_EXPLAIN_ASSOCIATIONS_SUPPORT_SUCCESS_DETAILS_ON, newContainers);
        feedback.addSuccess(description, details);
    }

    /**
     * Wraps a single titled list in an outer div.
     */
    private String getContainerDetails(String message, Collection<ContainerScope> scopes) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(HTML_DIV_START);
        appendContainerDetails(message, scopes, buffer);
        buffer.append(HTML_DIV_END);
        return buffer.toString();
    }

    /**
     * Produces an outer div holding the supporting list and, only when non-empty, the
     * non-supporting list; for 2 kept and 0 rejected scopes the result holds one heading and two
     * list items.
     */
    private String getContainerDetails(String supportingMessage, Collection<ContainerScope> supportingScopes, String nonSupportingMessage, Collection<ContainerScope> nonSupportingScopes) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(HTML_DIV_START);
        appendContainerDetails(supportingMessage, supportingScopes, buffer);
        // Skipping an empty rejected list avoids a heading over an empty list.
        if (!nonSupportingScopes.isEmpty()) {
            appendContainerDetails(nonSupportingMessage, nonSupportingScopes, buffer);
        }
        buffer.append(HTML_DIV_END);
        return buffer.toString();
    }

    /**
     * Appends a heading div and an unordered list with one link per distinct service provider.
     */
    private void appendContainerDetails(String message, Collection<ContainerScope> scopes, StringBuilder buffer) {
        buffer.append(HTML_DIV_START);
        buffer.append(message);
        buffer.append(HTML_DIV_END);
        buffer.append(HTML_UL_START);
        List<ContainerScope> sortedContainers = new ArrayList<>(scopes);
        // Sorting by label keeps the list order stable regardless of map iteration order.
        Collections.sort(sortedContainers, (c1, c2) -> {
            return c1.getServiceProvider().getLabel().compareTo(c2.getServiceProvider().getLabel());
        });
        Set<URI> knownServiceProviders = new HashSet<>();
        for (ContainerScope container : sortedContainers) {
            Link sp = container.getServiceProvider();
            // Duplicates are detected by key URI after sorting, so when two scopes share a URI
            // only the one with the earlier label is listed.
            if (knownServiceProviders.add(sp.getValue())) {
                URI projectArea = projectAreaUriProvider.toProjectArea(sp.getValue());
                buffer.append(HTML_LI_START);
                // The link target is the plain project area URI recovered from the map, while the
                // label is escaped so provider titles cannot inject markup.
                buffer.append(MessageFormat.format("<a href=\"{0}\" target=\"_blank\">{1}</a>", projectArea, escapeHtml(sp.getLabel()))); //$NON-NLS-1$
                buffer.append(HTML_LI_END);
            }
        }
        buffer.append(HTML_UL_END);
    }

    // Escapes text so that it is rendered literally inside HTML markup
    private static String escapeHtml(String text) {
        // Null passes through unchanged.
        if (text == null) {
            return null;
        }
        // Ampersands are replaced first so entities produced by later replacements are not escaped
        // again; a<b becomes a&lt;b, while an input of &lt; becomes &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
    }

}
