/*
 * Answers a linking-scope request by turning the associations from getAssociations() into
 * container scopes. With no associations, call() returns a feedback-only response. Otherwise it
 * fills a URI-keyed map of ContainerScope from each association and hands that map to filterScopes
 * with friend, artifact-type mapping, linking-scheme and subclass customization steps. It returns
 * a disabled-associations response if the map ends up empty. Otherwise the remaining scopes get
 * their friend icons fetched and are returned in a LinkingScope, with one ContainerFriendProvider
 * shared across the friend, linking-scheme and icon steps.
 */
package com.dorlenex.oslc.server.process.internal.links.services;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.core.nls.Article;
import com.dorlenex.oslc.server.core.nls.Term;
import com.dorlenex.oslc.server.internal.util.FriendIconFetcher;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.ContainerFriendProvider;
import com.dorlenex.oslc.server.process.internal.LinkingArtifact;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.links.model.ContainerScope;
import com.dorlenex.oslc.server.process.links.model.LinkingScope;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.lyo.oslc4j.core.model.IResource;

public abstract class GetLinkingScope extends LinkingEndpoint {
	
	protected GetLinkingScope(LinkingArtifact linkingArtifact, HttpServletRequest request, HttpHeaders headers) {
		super(linkingArtifact, request, headers);
	}

	@Override
	public Response call() throws LinkingTypesStoreException {
		Collection<ProjectAreaAssociation> associations = getAssociations();
		// An empty collection short-circuits before any friend lookup or filtering.
		if (associations.isEmpty()) {
			return buildEmptyAssociationsResponse();
		}
		
		// Filled by scopeAssociation and then narrowed by filterScopes; only its values reach the
		// response.
		Map<URI, ContainerScope> containerScopes = new HashMap<>();
		for (ProjectAreaAssociation association : associations) {
			scopeAssociation(association, containerScopes, IResource::getAbout);
		}

		// Fetched once and reused by the friend step, the linking-scheme step and the icon fetch.
		ContainerFriendProvider containerFriendProvider = getContainerFriends();
        // Steps are listed as friends, artifact-type mapping, linking scheme, then the subclass
        // hook with the source artifact and container.
        filterScopes(containerScopes,
                     scopes -> scopeFriends(scopes, containerFriendProvider),
                     this::scopeArtifactTypeMapping,
                     scopes -> scopeLinkingScheme(scopes, containerFriendProvider),
                     scopes -> customizeScopes(scopes, linkingArtifact.getArtifact(), linkingArtifact.getContainer()));
		// Associations existed but none remained after filtering, which gets its own feedback,
		// distinct from having no associations at all.
		if (containerScopes.isEmpty()) {
			return buildDisabledAssociationsResponse();
		}
		
		// Icons are fetched only for scopes that remain.
		fetchFriendIcons(containerScopes.values(), containerFriendProvider);
		
		return OslcResponses.ok(new LinkingScope(containerScopes.values()))
				.build(request, headers);
	}

    /**
     * Subclass hook given to filterScopes as its last step, receiving the current scopes plus the
     * source artifact and its container.
     */
    protected abstract void customizeScopes(Collection<ContainerScope> containerScopes,
                                            ApplicationArtifact sourceArtifact,
                                            ApplicationContainer sourceContainer);

    /**
     * Each scope's service provider URI is looked up among the friends and mapped to that friend's
     * root services; a scope with no matching friend yields an empty Optional. The fetcher's run()
     * is called directly, on the current thread.
     */
    private void fetchFriendIcons(Collection<ContainerScope> containerScopes, FriendProvider friends) {
        // resolve the root services of each scope through its friend to fetch the icons
        Function<ContainerScope, Optional<URI>> rootServicesProvider = containerScope -> {
            URI serviceProvider = containerScope.getServiceProvider().getValue();
            Optional<Friend> friend = friends.getFriend(serviceProvider);
            return friend.map(Friend::getRootServices);
        };
        new FriendIconFetcher(containerScopes, rootServicesProvider).run();
    }

    /**
     * The warning names the container by its resource label after a capitalized definite project
     * term; the info message uses the partitive project term.
     */
    private Feedback buildStandardFeedback() {
		Feedback feedback = new Feedback();
		Messages messages = Messages.getInstance();
		String projectTermDefinite = Article.DEFINITE.capitalizedSingular(Term.PROJECT);
		String projectTermPartitive = Article.PARTITIVE.singular(Term.PROJECT);
		String projectName = this.linkingArtifact.getContainer()
				.getResource()
				.getLabel();
		feedback.addWarning(NLS.bind(messages.GetLinkingScope_EMPTY_ASSOCIATIONS_WARN, new Object[] { projectTermDefinite, projectName }));
		feedback.addInfo(NLS.bind(messages.GetLinkingScope_EMPTY_ASSOCIATIONS_INFO, new Object[] { projectTermPartitive }));
		return feedback;
	}
	
	/**
	 * Still a 200 OK response, carrying a LinkingScope with feedback in place of scopes.
	 */
	private Response buildEmptyAssociationsResponse() {
		Feedback feedback = buildStandardFeedback();
		return OslcResponses.ok(new LinkingScope(feedback))
				.build(request , headers);
	}

	/**
	 * Same response shape as the empty case, but with fixed messages and no project name.
	 */
	private Response buildDisabledAssociationsResponse() {
		Feedback feedback = new Feedback();
		Messages messages = Messages.getInstance();
		feedback.addWarning(messages.GetLinkingScope_DISABLED_ASSOCIATIONS_WARN);
		feedback.addInfo(messages.GetLinkingScope_DISABLED_ASSOCIATIONS_INFO);
		return OslcResponses.ok(new LinkingScope(feedback))
				.build(request , headers);
	}

}
