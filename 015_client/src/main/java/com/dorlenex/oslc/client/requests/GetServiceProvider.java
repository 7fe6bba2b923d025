package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.internal.nls.Messages;
import com.dorlenex.oslc.client.internal.requests.OslcConfigContext;
import com.dorlenex.oslc.client.requests.cache.ServiceProviderCache;
import com.dorlenex.oslc.core.util.MediaTypes;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

/**
 * This class fetch an oslc4j {@link ServiceProvider} from an URL.
 */
public class GetServiceProvider extends GetResource<ServiceProvider> {

	/**
	 * This exception class name can appear in the response body and is replaced by a localized
	 * message.
	 */
	private static final String ELM_NOT_FOUND_ON_UNKNOWN_FOREIGN_GC = "com.ibm.rdm.fronting.server.exception.NotFoundException";

	/**
	 * Constructor
	 *
	 * @param client	the client to use to get the content
	 * @param uri	the URL to get the service provider content from
	 */
	public GetServiceProvider(OslcClient client, URI uri) {
		super(client, uri, ServiceProvider.class);
	}

	@Override
	protected ResourceResponse<ServiceProvider> createResponse(OslcResource resource, ClientResponse response) {
		ResourceResponse<ServiceProvider> result = super.createResponse(resource, response);
		// This is reached only on 2xx, so the cache is keyed by the request URI and never sees
		// error responses.
		ServiceProviderCache.getInstance().update(getUri(), result.getEntity());
		return result;
	}

	/**
	 * ELM reports {@link Response.Status#NOT_FOUND} response if service provider is not on well known foreign GC.
	 * In case of HTML response this should not be processed.
	 */
	private boolean wasServiceProviderNotFoundUsingGC(ClientResponse response) {
		// The rewrite applies only to a 404 on a URI that carries a configuration context.
		if (Response.Status.NOT_FOUND.getStatusCode() == response.getStatusCode()
				&& OslcConfigContext.isPresent(getUri())) {

			String contentType = response.getHeaders().getFirst("Content-Type");

			// An HTML body or a missing Content-Type is left untouched. A malformed header makes
			// MediaType.valueOf throw.
			if (contentType != null && !MediaTypes.equalsIgnoreParameters(MediaType.TEXT_HTML_TYPE, MediaType.valueOf(contentType))) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected ResourceResponse<ServiceProvider> createErrorResponse(OslcResource resource, ClientResponse response) {
		if (wasServiceProviderNotFoundUsingGC(response)) {

			// Reading the body as a String consumes it. The edited text is put back as a new UTF-8
			// stream so the base class can copy it.
			String content = response.getEntity(String.class);
			// inject human readable messages from i18n to the content
			String userFriendlyMessage = Messages.getInstance(getClient()).GetServiceProvider_UNKNOWN_FOREIGN_GC;
			content = content.replace(ELM_NOT_FOUND_ON_UNKNOWN_FOREIGN_GC, userFriendlyMessage);
			response.setEntity(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
		}
		// This always throws, with either the rewritten or the original body.
		return super.createErrorResponse(resource, response);
	}
}
