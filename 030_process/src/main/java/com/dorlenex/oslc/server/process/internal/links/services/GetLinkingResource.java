/*
 * Fetches a resource being linked and builds a LinkingResource from it. The constructor splits the
 * linking URI into the context it carries and a bare resource URI. call() asks for the resource
 * model in the local context first. Only on a 404 or 410, and only when the two contexts differ,
 * does it retry in the URI's own context. The context that served the resource is then used for
 * the service provider, compact rendering and RDF type lookups, and the outcome is recorded as
 * local availability.
 */
package com.dorlenex.oslc.server.process.internal.links.services;

import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.ResponseConversionException;
import com.dorlenex.oslc.client.requests.GetCompact;
import com.dorlenex.oslc.client.requests.ResourceRequest;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.internal.requests.GetResourceModel;
import com.dorlenex.oslc.core.process.internal.requests.ResourceModelCache;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.domain.config.model.OslcConfig;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.LinkingResource;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request to fetch a resource which is being linked in a link request. The resource is first fetched in the local context; if it is not found
 * there, this request falls back on the context included in its URI.
 */
public class GetLinkingResource implements ResourceRequest<LinkingResource> {
	
	/**
	 * Fetches a model at one context-applied URI and, when a fallback is set, hands over to it on
	 * 404 or 410; wasFallbackRequestCalled is never reset, so it reports afterwards which request
	 * served the resource.
	 */
	private static class MissingResourceFallBackRequest extends WebAppResourceRequest<Model> {

		private final URI uri;
		private final Optional<ResourceRequest<Model>> fallbackRequest;
		private boolean wasFallbackRequestCalled; 
		
		private MissingResourceFallBackRequest(URI uri, ConfigContext context, HttpServletRequest request, Optional<ResourceRequest<Model>> fallbackRequest) {
			super(request);
			// The context is applied once here, so call() fetches and logs the already
			// context-specific address.
			this.uri = context.apply(uri);
			this.fallbackRequest = fallbackRequest;
		}

		@Override
		protected Model call(OslcClient client) {
			try {
				LOGGER.debug("Fetching linking resource at {}", uri);
				return new GetResourceModel(client, uri).get();
			} catch (ClientWebException e) {
				if (fallbackRequest.isPresent()) {
					int statusCode = e.getResponse().getStatusCode();
					// Only not-found and gone statuses trigger the fallback; any other status, or
					// a request without fallback, rethrows the original exception.
					if (statusCode == 404 || statusCode == 410) {
						// resource not found in this context: try with the remote context
						LOGGER.debug("Resource was not found there, trying remote context...");
						wasFallbackRequestCalled = true;
						return fallbackRequest.get().call();
					}
				}
				throw e;
			}
		}
		
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(GetLinkingResource.class);
	private final URI remoteResource;
	private final ConfigContext localContext, remoteContext;
	private final HttpServletRequest request;
	
	/**
	 * Uses the shared ResourceModelCache through a client bound to the servlet request; the URI is
	 * used as given, so any context must already be applied.
	 */
	public static Collection<URI> getRdfTypes(URI linkingResource, HttpServletRequest request) {
		return WebAppResourceRequest.call(request, client -> 
				ResourceModelCache.getInstance().getTypes(client, linkingResource));
	}
	
	public GetLinkingResource(URI linkingResource, ConfigContext localContext, HttpServletRequest request) {
		Objects.requireNonNull(linkingResource, "LinkingResource cannot be null");
		this.localContext = Objects.requireNonNull(localContext, "localContext cannot be null");
		this.remoteContext = ConfigContext.from(linkingResource);
		if (remoteContext.isPresent()) {
			// linking resource is provided with a context: use the remote context for the server request, but remove it after
			this.remoteResource = OslcConfig.removeContext(linkingResource);
		} else {
			// linking resource is not provided with a context: the linking resource is already the remote resource
			this.remoteResource = linkingResource;
		}
		this.request = Objects.requireNonNull(request, "request cannot be null");
	}
	
	/**
	 * A ResponseConversionException here is reported as a bad-request OSLC error and thrown as the
	 * exception OslcResponses builds.
	 */
	private Compact getCompactResource(ConfigContext context) {
		return WebAppResourceRequest.call(request, client -> {
			try {
				URI compactUri = context.apply(remoteResource);
				LOGGER.debug("Fetching compact resource at {}", compactUri);
				return new GetCompact(client, compactUri).get();
			} catch (ResponseConversionException e) {
				// the server does not support compact render
				String message = Messages.getInstance().GetLinkingResource_UNAVAILABLE_COMPACT;
				OslcError error = OslcErrors.badRequest(Errors.GetLinkingResource_UNAVAILABLE_COMPACT, message).cause(e).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		});
	}
	
	@Override
	public LinkingResource call() {
		LOGGER.trace("Preparing remote call(s)...");
		// The inner request uses the remote context without fallback; when the contexts differ it
		// becomes the fallback of an outer request in the local context, so the local context is
		// tried first.
		MissingResourceFallBackRequest resourceRequest = new MissingResourceFallBackRequest(remoteResource, remoteContext, request, Optional.empty());
		if (!localContext.equals(remoteContext)) {
			resourceRequest = new MissingResourceFallBackRequest(remoteResource, localContext, request, Optional.of(resourceRequest));
		}
		
		// call the resource
		resourceRequest.call();
		
		// The fetched model is not kept: the call only settles the working context, and other
		// errors propagate. Example: local context L, URI context R, L answers 404, so R serves
		// the resource, workingContext is R and availableInLocalContext is false. With equal
		// contexts the flag stays false and localContext is used.
		ConfigContext workingContext = resourceRequest.wasFallbackRequestCalled ? remoteContext : localContext;
		ServiceProvider provider = new GetLinkingServiceProvider(workingContext.apply(remoteResource), request).call();
		Compact compact = getCompactResource(workingContext);
		Collection<URI> rdfTypes = getRdfTypes(workingContext.apply(remoteResource), request);
		boolean availableInLocalContext = !resourceRequest.wasFallbackRequestCalled;
		// The stored URI is the one without a context; both contexts are passed alongside it.
		return new LinkingResource(remoteResource, localContext, remoteContext, availableInLocalContext, compact, rdfTypes, provider);
	}

}
