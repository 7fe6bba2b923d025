/*
 * Resolves the service provider of a linking resource as part of a web-app request. The call
 * method first asks the shared ResourceModelCache for the provider's URI for that resource. It
 * then loads the provider through GetCachedServiceProvider, using the same client. If the cache
 * gives no URI, it builds a bad-request OSLC error and throws it as an exception instead of
 * returning a value.
 */
package com.dorlenex.oslc.server.process.internal.links.services;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.internal.requests.GetCachedServiceProvider;
import com.dorlenex.oslc.core.process.internal.requests.ResourceModelCache;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A request to get the OSLC service provider for a linking resource.
 */
class GetLinkingServiceProvider extends WebAppResourceRequest<ServiceProvider> {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetLinkingServiceProvider.class);

	/**
	 * Set once in the constructor and never null, so call passes it to the cache without checking.
	 */
	private final URI linkingResource;

	/**
	 * Constructor
	 * 
	 * @param linkingResource
	 *            The resource to query.
	 * @param request
	 *            The HTTP servlet request.
	 */
	GetLinkingServiceProvider(URI linkingResource, HttpServletRequest request) {
		super(request);
		// Fails at construction with a NullPointerException rather than later inside call.
		this.linkingResource = Objects.requireNonNull(linkingResource, "linkingResource cannot be null");
	}

	@Override
	protected ServiceProvider call(OslcClient client) {
		LOGGER.trace("Resolving artifact's service provider URI..."); //$NON-NLS-1$
		// An empty Optional here is the only path into the error branch below.
		Optional<URI> serviceProviderUri = ResourceModelCache.getInstance().getServiceProvider(client, linkingResource);
		if (serviceProviderUri.isPresent()) {
			LOGGER.debug("Artifact's service provider URI = {}", serviceProviderUri); //$NON-NLS-1$
			return new GetCachedServiceProvider(client, serviceProviderUri.get()).call();
		} else {
			String message = Messages.getInstance().GetLinkingResource_MISSING_SP;
			OslcError error = OslcErrors.badRequest(Errors.GetLinkingResource_MISSING_SP, message).build();
			// The built exception is thrown here, so call never returns null.
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

}
