package com.dorlenex.oslc.app.jira_cloud.broker.process.query;

import com.dorlenex.oslc.app.jira_cloud.broker.nls.Errors;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.broker.process.query.LinkIndexQueries;
import com.dorlenex.oslc.client.OslcClientFactory;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.requests.ResourceRequest;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.links.model.LinkIndexQuery;
import com.dorlenex.oslc.core.process.links.requests.ExecuteLinkIndexQuery;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.query.Query;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.lyo.core.query.ComparisonTerm;
import org.eclipse.lyo.core.query.WhereClause;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryArtifacts implements ResourceRequest<ResponseInfoCollection<ApplicationArtifact>> {

	private static final Logger LOGGER = LoggerFactory.getLogger(QueryArtifacts.class);

    private final String containerId;
    private final ResourceType resourceType;
    private final Query query;

    public QueryArtifacts(String containerId, ResourceType resourceType, Query query) {
        this.containerId = containerId;
        this.resourceType = resourceType;
        this.query = query;
    }

    /**
     * Parses the where clause of the query to discover what target links of the specified resource type the query is
     * searching for. The target links criteria is what determines which linked resources (also called source resource
     * or resource) will be returned by the query, whereas the query criteria on such linked resources is what determine
     * which links will be fetched, based on the target links, using a link index on the friend application. Then,
     * resources are resolved locally and get returned with associated target links (i.e. the query criteria, but only
     * for the link part).
     * <p>
     * For instance, assume a client wants to query a defect on MyDog application (ResourceType DEfect) to get the list
     * of test cases (ResourceType TestCase) that tracks that defect:
     *
     * <pre>
     * SELECT ?testcase {
     *   ?testcase spec:testLinks ?defect.
     *   ?defect spec:priority &quot;100&quot;.
     * }
     * </pre>
     *
     * The where clause of the query above looks like the following:
     *
     * <pre>
     * spec:testLinks=&quot;http://localhost/specs/Folders/defect/1234&quot; and spec:priority=100
     * </pre>
     *
     * In that case, the server searches for reverse links to defect URI <code>http://localhost/specs/Folders/defect/1234</code> using
     * LinkType TEST_LINKS, resolved the matching resources containing these links, and apply the query part <code>spec:priority=100</code> to get the final
     * result. An exception is thrown if no target links is supported, and supported link types are searched for.
     *
     * @return the computed artifacts response
     */
    @Override
    public ResponseInfoCollection<ApplicationArtifact> call() {
        // Without a where clause there is no link criterion, so the request ends in the
        // unsupported-query error.
        Optional<WhereClause> whereClause = query.getParameters().getWhere();
        if (whereClause.isPresent()) {
            JiraOslcQuery jiraQuery = JiraOslcQuery.forResource(resourceType, whereClause.get());
            List<LinkTerm> linkTerms = jiraQuery.getLinkTerms();
            // Exactly one link term is accepted. None, or the link property given twice, also ends
            // in the error below.
            if (linkTerms.size() == 1) {
                LinkTerm linkTerm = linkTerms.get(0);
                // only positive link queries are supported
                if (linkTerm.getOperator() != ComparisonTerm.Operator.NOT_EQUALS) {
                    // Compared by property definition URI, the same key the term handler was
                    // registered under.
                    URI propertyDefinition = linkTerm.getLinkType().getPropertyDefinition();
                    if (LinkType.TRACKS_CHANGE_SET.getPropertyDefinition().equals(propertyDefinition)) {
                        Collection<DirectedLink> links = queryTracksChangeSets(linkTerm.getOperands());
                        // Each link goes from a resource to one of the queried URIs, and its
                        // source is the resource to return.
                        List<URI> resourceUris = links.stream().map(DirectedLink::getSource).toList();
                        return LinkIndexQueries.resolveArtifacts(containerId, query, resourceUris);
                    }
                }
            }
        }
        // Every case not returned above ends here and is thrown as a bad-request error, never
        // returned.
        String message = Messages.getInstance().QueryArtifacts_UNSUPPORTED_QUERY;
        OslcError error = OslcErrors.badRequest(Errors.QueryArtifacts_UNSUPPORTED_QUERY, message).build();
        throw OslcResponses.of(error, LOGGER).buildException();
    }

    private static Collection<DirectedLink> queryTracksChangeSets(Collection<URI> targetUrls) {
        LinkIndexQuery linkIndexQuery = LinkIndexQueries.createTracksChangeSetQuery(targetUrls);
        // Calls the friend application with two-legged OAuth using the friend provider, so no user
        // authorization is involved.
        OslcClientFactory clientFactory = OslcClients.oauthTwoLegged(OAuthServer.getInstance().getFriendProvider());
        return WebAppResourceRequest.call(clientFactory, client -> {
            Optional<ExecuteLinkIndexQuery> queryRequest = ExecuteLinkIndexQuery.create(client, linkIndexQuery);
            // When the friend application exposes no link index, an empty list is returned and
            // resolution proceeds with no resource URIs instead of failing.
            if (queryRequest.isPresent()) {
				// The guard skips computing the context URI and other arguments when debug logging
				// is off.
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("Querying link index {} for {} links to {} in {}",
							Uris.getContext(linkIndexQuery.getRootServices().getValue()),
							LinkType.TRACKS_CHANGE_SET.getPropertyDefinition(),
							linkIndexQuery.getTargetURLs(),
							linkIndexQuery.getGcURL());
                // The response entity is cast to a collection of directed links.
                Collection<DirectedLink> links = queryRequest.get().call().getEntity();
				LOGGER.debug("Found {} links", links.size());
                return links;
            } else {
				LOGGER.debug("No link index found on friend application");
                return Collections.emptyList();
            }
        });
    }

}
