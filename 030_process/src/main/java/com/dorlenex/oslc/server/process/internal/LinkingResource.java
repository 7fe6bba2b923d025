package com.dorlenex.oslc.server.process.internal;

import com.dorlenex.oslc.app.jazz.model.GlobalConfigurationAware;
import com.dorlenex.oslc.core.process.internal.requests.ResourceModelCache;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.process.LinkingTypesStore;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.model.ResourceType;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

/**
 * A linking resource.
 */
public class LinkingResource {

	/** The URI of the linking resource. */
	private final URI uri;

	/** The RDF types of the linking resource. */
	private final Collection<URI> rdfTypes;

	/** The service provider associated with the linking resource. */
	private final ServiceProvider serviceProvider;

	/** The global configuration context of this resource, possibly empty (this only applies to GC-aware resource providers). */
	private final ConfigContext localContext;

	/** The potential global configuration context of this resource, at the time of retrieval (this only applies to GC-aware resource providers). */
	private final ConfigContext remoteContext;

	/** Flag indicating whether or not this resource can be linked to from within the local configuration context. */
	private final boolean availableInLocalContext;

	/** The compact representation of the linking resource. When not available, this is always null. */
	private final Compact compact;

	public static Collection<URI> getRdfTypes(URI linkingResource, HttpServletRequest request) {
		// Types are fetched through the shared model cache using a client bound to this request.
		return WebAppResourceRequest.call(request, client -> ResourceModelCache.getInstance().getTypes(client, linkingResource));
	}

	/**
	 * Creates a potentially fully initialized linking resource.
	 * <p>
	 * Semantics of parameters <code>localContext</code>, <code>remoteContext</code> and <code>availableInLocalContext</code>
	 * shall be resolved with priority rules, namely errors at the loading stage (empty configuration context + unavailable link
	 * target) shall always supersede other errors (non-empty configuration context + unavailable link target). For example,
	 * suppose user attempts to establish a link targeting a resource not present in the local configuration context, though
	 * also from a different context. Then an error message should be returned to the user that the resource is unavailable,
	 * rather than the error message that the link is created from within the wrong context.
	 * </p>
	 * 
	 * @param uri
	 *            the linking resource URI
	 * @param localContext
	 *            the global configuration context of this resource, possibly empty (this only applies to GC-aware resource
	 *            providers)
	 * @param remoteContext
	 *            the potential global configuration context of this resource, at the time of retrieval (this only applies to
	 *            GC-aware resource providers)
	 * @param availableInLocalContext
	 *            flag indicating whether or not this resource can be linked to from within the local configuration context
	 * @param compact
	 *            the compact representation of the linking resource. When not available, null is provided
	 * @param rdfTypes
	 *            the RDF types of the linking resource
	 * @param serviceProvider
	 *            the service provider associated with the linking resource
	 */
	public LinkingResource(URI uri, ConfigContext localContext, ConfigContext remoteContext, boolean availableInLocalContext,
			Compact compact, Collection<URI> rdfTypes, ServiceProvider serviceProvider) {
		this.availableInLocalContext = availableInLocalContext;
		this.serviceProvider = serviceProvider;
		this.remoteContext = remoteContext;
		this.localContext = localContext;
		// The caller's collection is stored as is. Later changes to it show through getRdfTypes().
		this.rdfTypes = rdfTypes;
		this.compact = compact;
		this.uri = uri;
	}

	/**
	 * Creates a linking resource with an empty local configuration context, a remote context derived from the URI, no
	 * compact representation, and marked as not available in the local configuration context.
	 * 
	 * @param uri
	 *            the linking resource URI
	 * @param rdfTypes
	 *            the RDF types of the linking resource
	 * @param serviceProvider
	 *            the service provider associated with the linking resource
	 */
	public LinkingResource(URI uri, Collection<URI> rdfTypes, ServiceProvider serviceProvider) {
		// The remote context is derived from the URI itself. Because availableInLocalContext is
		// false, getGlobalConfigurationFeedback() always reports an error for such a resource.
		this(uri, ConfigContext.empty(), ConfigContext.from(uri), false, null, rdfTypes, serviceProvider);
	}

	public URI getUri() {
		return uri;
	}

	public ServiceProvider getServiceProvider() {
		return serviceProvider;
	}

	/**
	 * Gets the compact representation of the linking resource.
	 * 
	 * @return the compact, or null.
	 */
	public Compact getCompact() {
		return compact;
	}

	public Collection<URI> getRdfTypes() {
		// This returns a read-only view, so callers cannot modify the stored types but still see
		// changes made to the underlying collection.
		return Collections.unmodifiableCollection(rdfTypes);
	}

	/**
	 * Determines whether or not this linking resource matches the specified range resource type.
	 * <p>
	 * When a linking resource has multiple RDF types, then it is considered to match a range and be associated with a
	 * corresponding link type if at least one of its RDF types is compatible with that range.
	 * </p>
	 * 
	 * @param rangeType
	 *            the linking type range
	 * @return true if it actually matches this range
	 * @throws LinkingTypesStoreException
	 *             if a failure occurred while performing the matching
	 */
	public boolean matchesRange(ResourceType rangeType) throws LinkingTypesStoreException {
		// whether the resource type of the artifact is compatible with the expected range
		for (URI resourceTypeURI : rdfTypes) {
			// RDF types the store does not know are skipped. A resource with no known type, or
			// with no types at all, matches no range.
			Optional<ResourceType> resourceType = LinkingTypesStore.getInstance().getResourceType(resourceTypeURI);
			if (resourceType.isPresent() && resourceType.get().isCompatibleWith(rangeType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same as {@link #matchesRange(ResourceType)}, but with a direct RDF type URI as input.
	 * 
	 * @param range
	 *            the RDF type URI of the linking type range
	 * @return as defined {@link #matchesRange(ResourceType)}
	 * @throws LinkingTypesStoreException
	 *             if a failure occurred while performing the matching
	 */
	public boolean matchesRange(URI range) throws LinkingTypesStoreException {
		Optional<ResourceType> rangeType = LinkingTypesStore.getInstance().getResourceType(range);
		// An unknown range matches nothing, and the resource's types are not consulted.
		return (rangeType.isPresent() && matchesRange(rangeType.get()));
	}

	/**
	 * Tests whether or not the linking resource supports the specified service provider.
	 * 
	 * @param uri
	 *            the service provider URI
	 * @return true when the linking resource supports the service provider
	 */
	public boolean matchesServiceProvider(URI uri) {
		// serviceProvider must be set for this check to work.
		URI serviceProviderUri = serviceProvider.getAbout();

		// service provider unique URI
		if (serviceProviderUri.equals(uri)) {
			return true;
		}

		// A suffix is only ever added to the provider's URI, never stripped from the argument. For
		// example, .../workitems/services matches .../workitems/services.xml, but not the reverse.
		// getPath() is null for opaque URIs, which then never match here.
		if (serviceProviderUri.getPath() != null && serviceProviderUri.getPath().endsWith("workitems/services")
				&& UriBuilder.fromUri(serviceProviderUri).replacePath(serviceProviderUri.getPath() + ".xml").build().equals(uri)) {
			// the service provider URI may lack the ".xml" suffix, e.g. .../workitems/services instead of
			// .../workitems/services.xml
			return true;
		}

		return false;
	}

	/**
	 * Evaluates correctness of association with global configuration contexts and returns feedback whenever probe did not
	 * pass.
	 * <p>
	 * Summary of semantics:
	 * <ul>
	 * <li>not available in local context + service provider not GC aware = error</li>
	 * <li>not available in local context + service provider GC aware + local context empty = error</li>
	 * <li>not available in local context + service provider GC aware + local context non-empty = error</li>
	 * <li>available in local context + service provider GC aware + local context empty = warning</li>
	 * <li>available in local context + service provider GC aware + local context different from remote context = warning</li>
	 * <li>otherwise = ok</li>
	 * </ul>
	 * </p>
	 * 
	 * @return the feedback, or empty when the probe passed
	 */
	public Optional<Feedback> getGlobalConfigurationFeedback() {
		GlobalConfigurationAware serviceProviderGCAwareness = GlobalConfigurationAware.of(serviceProvider);

		// Availability is tested before any context comparison. An unavailable resource therefore
		// always yields an error, superseding any context warning.
		if (!availableInLocalContext) {
			// resource is not available in the local configuration context
			if (serviceProviderGCAwareness != GlobalConfigurationAware.YES) {
				return Optional.of(Feedback.error(Messages.getInstance().LinkingResource_GC_NOT_SUPPORTED));
			} else if (localContext.isEmpty()) {
				return Optional.of(Feedback.error(Messages.getInstance().LinkingResource_GC_REQUIRED));
			} else {
				return Optional.of(Feedback.error(Messages.getInstance().LinkingResource_WRONG_GC));
			}
		} else {
			// resource is available within the local configuration context
			if (serviceProviderGCAwareness != GlobalConfigurationAware.YES) {
				// service provider is not GC-aware
				return Optional.empty();
			} else if (localContext.isEmpty()) {
				// service provider is GC-aware but not artifact
				return Optional.of(Feedback.warning(Messages.getInstance().LinkingResource_DEFAULT_GC));
			} else {
				// A missing remote context is not a mismatch. The warning is given only when both
				// contexts are present and differ.
				if (remoteContext.isPresent() && !localContext.get().equals(remoteContext.get())) {
					// local and remote contexts do not match
					return Optional.of(Feedback.warning(Messages.getInstance().LinkingResource_MISMATCH_GC));
				} else {
					// everything is fine here
					return Optional.empty();
				}
			}
		}
	}

}
