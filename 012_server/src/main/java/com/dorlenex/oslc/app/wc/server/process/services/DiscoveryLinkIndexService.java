/*
 * Serves a link-index query endpoint that turns a part or part master identifier into its master's
 * URI and passes it to the inherited discovery logic. The overridden discoverIncomingLinks then
 * adds extra properties to each incoming link: a localized link type title, an optional GC
 * indicator template, a compact service URI and the link type URI as a string.
 * getProjectAreaAssociations reads the associations stored for the container of the queried
 * resource and keeps only those whose association type has the AM source domain. The injected
 * request, response and headers supply the configuration context and the locales, and are used to
 * build responses.
 */
package com.dorlenex.oslc.app.wc.server.process.services;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociations;
import com.dorlenex.oslc.app.wc.server.am.db.WTPartDbOperation;
import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.process.GCIndicatorSettings;
import com.dorlenex.oslc.app.wc.server.process.WindchillGlobalConfigurationResolver;
import com.dorlenex.oslc.app.wc.server.process.db.OslcProjectAssociation;
import com.dorlenex.oslc.app.wc.server.process.db.OslcProjectAssociationDbOperation;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.links.model.LinkIndexQuery;
import com.dorlenex.oslc.core.process.links.model.DorlenexLinks;
import com.dorlenex.oslc.core.process.model.AssociationType;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.config.ConfigContexts;
import com.dorlenex.oslc.server.process.GlobalConfigurationResolver;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.links.services.AbstractDiscoveryLinkIndexService;
import com.dorlenex.oslc.server.process.model.ConfigurationTrace;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

import wt.fc.Persistable;
import wt.inf.container.WTContainer;
import wt.part.WTPart;
import wt.part.WTPartMaster;

@Path("/linkIndex")
public class DiscoveryLinkIndexService extends AbstractDiscoveryLinkIndexService {

	@Context
	private HttpServletRequest request;

	@Context
	private HttpServletResponse response;

	@Context
	private HttpHeaders headers;

	@GET
	@Path("/queries")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
	public Response getAll(@QueryParam("obid") String oid, @QueryParam("rootServices") URI friendToAuthorize) {
		// when doing discovery on artifact
		ConfigContext gcURL = ConfigContexts.of(request, response);
		// Anything other than a part or part master leaves part null, and so does a null lookup
		// result, since instanceof is false for null.
		Persistable persistable = WindchillObjectUtils.getPersistable(oid);
		WTPart part = null;
		if (persistable instanceof WTPart) {
			// when doing discovery on a part
			part = (WTPart) persistable;
		} else if (persistable instanceof WTPartMaster) {
			// doing discovery on a part master: use its latest part
			part = WTPartDbOperation.getInstance().getLatestPart((WTPartMaster) persistable);
		}
		// Without a part there is no master to query, so an OK response with an empty list of link
		// index queries is returned rather than an error.
		if (part == null) {
			return OslcResponses.ok(DorlenexLinks.GenericEntities.forLinkIndexQueries(Collections.emptyList())).build(request, headers);
		}
		// Queries use the master's ufid, not the iteration's, so discovery on any iteration of a
		// part targets the same master URI.
		String targetOid = ObIdUtils.getUfid(part.getMaster());
		// configContext stays null when the request has no configuration context, and null is what
		// reaches the superclass then.
		URI configContext = null;
		if (gcURL.isPresent()) {
			configContext = gcURL.get();
		}

		// The target is always typed as an OSLC AM resource, and friendToAuthorize is forwarded
		// unchanged.
		return super.getAll(URIFactory.getInstance().fromObid(targetOid),
				URI.create("http://open-services.net/ns/am#Resource"), configContext, friendToAuthorize);
	}

	@Override
	protected ResourceResponse<Collection<DirectedLink>> discoverIncomingLinks(LinkIndexQuery linkIndexQuery)
			throws LinkingTypesStoreException {
		// Inherited discovery finds the links; this override only sets properties on each returned
		// link in place and returns the same response object.
		ResourceResponse<Collection<DirectedLink>> discoveredIncomingLinks = super.discoverIncomingLinks(linkIndexQuery);

		for (DirectedLink incomingLink : discoveredIncomingLinks.getEntity()) {
			// Adding title of the link to the properties of the link, to use it again in marketplace UI.
			String title = LinkType.getTitle(incomingLink.getPropertyDefinition(), OslcRequests.of(request).getLocales());
			// The title is resolved for the request's locales from the link's property definition.
			ResourceProperties.setString(incomingLink, "http://www.dorlenex.com/ns/process/links#linkTypeTitle", title);

			// Add the GC indicator to the remote link
			Optional<ConfigurationTrace> gcExplain = ((WindchillGlobalConfigurationResolver) GlobalConfigurationResolver
					.getInstance()).getPartDefaultGcExplain();
			// The default GC explanation is fetched once per link and does not depend on the link;
			// when it is absent, no indicator template property is set.
			if (gcExplain.isPresent()) {
				ResourceProperties.setString(incomingLink, "http://www.dorlenex.com/ns/process/links#gcIndicatorTemplate",
						GCIndicatorSettings.from(gcExplain.get()).toString());
			}

			// Compute the compact service URI for this link and add it to the link (as a URI)
			String artifactId = Uris.getQueryParam(incomingLink.getSource(), "resource").orElseThrow();
			URI linkType = incomingLink.getPropertyDefinition();
			// The artifact id comes from the link source's resource query parameter; a source
			// without it makes orElseThrow above raise NoSuchElementException and aborts discovery
			// for the whole query.
			URI compactEndpoint = CoreURIFactory.getInstance().getLinkingServiceCompactURI(artifactId, linkType);
			ResourceProperties.setURI(incomingLink, "http://www.dorlenex.com/ns/process/links#compactService",
					compactEndpoint);
			// The link type is stored as a plain string property as well as being the link's
			// property definition.
			ResourceProperties.setString(incomingLink, "http://www.dorlenex.com/ns/process/links#linkTypeUri",
					linkType.toString());
		}
		return discoveredIncomingLinks;
	}

	/**
	 * The resource URI must carry a resource query parameter holding the obid; without it,
	 * orElseThrow raises NoSuchElementException.
	 */
	protected ProjectAreaAssociations getProjectAreaAssociations(URI resource) {
		ProjectAreaAssociations projectAreaAssociations = new ProjectAreaAssociations();

		String obid = Uris.getQueryParam(resource, "resource").orElseThrow();
		WTContainer container = WindchillObjectUtils.getContainer(obid);

		List<OslcProjectAssociation> providers = new OslcProjectAssociationDbOperation()
				.getAssociationsFromContainer(container);

		// Outer loop over supported association types in the AM domain, inner loop over stored
		// providers with a matching identifier, so providers of other association types are
		// dropped and each match is added through the mapper.
		AssociationType.supportedValues().stream()
				.filter(at -> at.getSourceDomain().equals(URI.create("http://open-services.net/ns/am#")))
				.forEach(association -> providers.stream()
						.filter(provider -> association.getIdentifier().equals(provider.getAssociationType()))
						.forEach(compatibleProvider -> projectAreaAssociations
								.addAssociation(projectAreaAssociationMapper(compatibleProvider))));

		return projectAreaAssociations;
	}

	/**
	 * Only the association type and the service provider URL are carried over. A stored URL that
	 * is not a valid URI makes URI.create throw IllegalArgumentException.
	 */
	private ProjectAreaAssociation projectAreaAssociationMapper(OslcProjectAssociation projectAssociation) {
		String associationType = projectAssociation.getAssociationType();

		ServiceProvider provider = new ServiceProvider();
		provider.setAbout(URI.create(projectAssociation.getServiceProviderUrl()));
		return new ProjectAreaAssociation(associationType, provider);
	}

}
