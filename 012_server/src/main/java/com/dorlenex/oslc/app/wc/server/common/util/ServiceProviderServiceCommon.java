/*
 * Redirects HTML details requests for a service provider to its Windchill page, using an empty
 * configuration context.
 */
package com.dorlenex.oslc.app.wc.server.common.util;

import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.oslc.domain.config.ConfigContext;

import jakarta.ws.rs.core.Response;

import java.net.URI;

public interface ServiceProviderServiceCommon {

	default Response getServiceProviderHtmlDetailsResponse(String obid) {
		URI uri = URIFactory.getInstance().getWindchillPageOfServiceProvider(obid, ConfigContext.empty());
		// temporaryRedirect builds an HTTP 307 response, so clients re-request the target URI with
		// the same method.
		return Response.temporaryRedirect(uri).build();
	}
}
