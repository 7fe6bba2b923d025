/*
 * Base for requests that change a directed link on a remote OSLC resource. The client and link are
 * fixed at construction, and the link is also kept as an unversioned copy whose source has its
 * configuration context removed. The helpers let subclasses locate the source resource in an RDF
 * model, read its RDF types, check whether its service provider is global-configuration aware and
 * write the edited model back.
 */
package com.dorlenex.oslc.core.process.internal.requests;

import com.dorlenex.oslc.app.jazz.model.GlobalConfigurationAware;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.PutResource;
import com.dorlenex.oslc.client.requests.ResourceRequest;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.process.internal.cache.ResourceLinksCache;
import com.dorlenex.oslc.core.process.internal.model.ResourceFinder;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.provider.jena.JenaIO;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Property;
import com.dorlenex.oslc.core.rdf.RDFNode;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;
import com.dorlenex.oslc.domain.config.model.OslcConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLinkRequest implements ResourceRequest<ResourceResponse<Void>> {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractLinkRequest.class);

	private final OslcClient client;
	private final DirectedLink link;
	private final DirectedLink unversionedLink;

	protected AbstractLinkRequest(OslcClient client, DirectedLink link) {
		super();

		// Every part of the link used later is checked here, so the helpers can dereference
		// source, target and target value without further null checks.
		Objects.requireNonNull(client, "OslcClient must not be null");
		Objects.requireNonNull(link, "DirectedLink must not be null");
		Objects.requireNonNull(link.getPropertyDefinition(), "Link property definition must not be null");
		Objects.requireNonNull(link.getSource(), "Link source URI must not be null");
		Objects.requireNonNull(link.getTarget(), "Link target URI must not be null");
		Objects.requireNonNull(link.getTarget().getValue(), "Link target URI must not be null");

		this.client = client;
		this.link = link;
		// Only the source is stripped of its configuration context; property and target are shared
		// with the original link.
		this.unversionedLink = new DirectedLink(link.getPropertyDefinition(), OslcConfig.removeContext(link.getSource()), link.getTarget());
	}

	/**
	 * Serializes the whole model into an in-memory RDF/XML buffer and sends it as the new content
	 * of resourceUri together with the given eTag; the raw response is returned for the caller to
	 * inspect.
	 */
	protected ResourceResponse<InputStream> updateRemoteResource(Model resource, URI resourceUri, String eTag)
	{
		// save link
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		JenaIO.write(resource, outputStream, Optional.of("RDF/XML"));
		ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());

		PutResource<ByteArrayInputStream, InputStream> putResource = new PutResource<>(
				client,
				resourceUri,
				eTag,
				inputStream,
				OslcMediaType.APPLICATION_RDF_XML_TYPE,
				null,
				OslcMediaType.APPLICATION_RDF_XML_TYPE);

		return putResource.call();
	}

	/**
	 * Returns true only when the resource names an oslc:serviceProvider and that provider, fetched
	 * through GetCachedServiceProvider, is classified as YES; a missing property or any other
	 * classification gives false.
	 */
	protected boolean isGlobalConfigurationAware(Model model, Resource resource) {
		Property serviceProviderProperty = model.createProperty("http://open-services.net/ns/core#serviceProvider");
		Statement serviceProviderStmt = resource.getProperty(serviceProviderProperty);
		if (serviceProviderStmt == null || serviceProviderStmt.getObject() == null) {
			return false;
		}
		URI serviceProviderUri = URI.create(serviceProviderStmt.getResource().getURI());
		ServiceProvider serviceProvider = new GetCachedServiceProvider(client, serviceProviderUri).call();
		if (GlobalConfigurationAware.YES == GlobalConfigurationAware.forLinkingArtifactOf(serviceProvider)) {
			return true;
		}
		return false;
	}

	/**
	 * Looks up the resource by the versioned source URI. A missing oslc:serviceProvider is only
	 * logged, with both URI forms, and the resource is still returned.
	 */
	protected Resource getRoot(Model model) {
		Resource resource = ResourceFinder.getResource(getLink().getSource(), model);
		Property serviceProviderProperty = model.createProperty("http://open-services.net/ns/core#serviceProvider");
		Statement serviceProviderStmt = resource.getProperty(serviceProviderProperty);
		if (serviceProviderStmt == null || serviceProviderStmt.getObject() == null) {
			LOGGER.error("No service provider found for resource URI [{}] or [{}]", getUnversionedLink().getSource(),
					getLink().getSource());
		}
		return resource;
	}
	
	protected final Collection<URI> getRdfTypes(Model model, Resource resource) {
		List<URI> types = new ArrayList<>();
		// Only URI-valued rdf:type objects are collected; other nodes are skipped, and a resource
		// without types yields an empty list.
		Iterator<Statement> rdfTypeStatementsIterator = resource.listProperties(model.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"));
		while (rdfTypeStatementsIterator.hasNext()) {
			Statement rdfTypeStatement = rdfTypeStatementsIterator.next();
			RDFNode node = rdfTypeStatement.getObject();
			if (node.isURIResource()) {
				types.add(URI.create(node.asResource().getURI()));
			}

		}
		return types;
	}
	
	protected OslcClient getClient() {
		return client;
	}

	protected DirectedLink getLink() {
		return link;
	}

	protected DirectedLink getUnversionedLink() {
		return unversionedLink;
	}

	/**
	 * Builds the cache key from the target plus the configuration context of the source, so the
	 * links of one target are cached separately per configuration.
	 */
	protected final ResourceLinksCache.LinksCache getTargetLinksCache() {
		URI context = OslcConfig.getContext(link.getSource());
		URI configContextTarget = OslcConfig.addContext(link.getTarget().getValue(), context);
		return ResourceLinksCache.getInstance().getLinks(configContextTarget);
	}

}
