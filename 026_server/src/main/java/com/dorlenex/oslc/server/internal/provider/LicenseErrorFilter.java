package com.dorlenex.oslc.server.internal.provider;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.util.OslcErrorAcceptType;
import com.dorlenex.oslc.server.security.services.LicenseFilter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.PreMatching;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

/**
 * Ends with the licence error a request that {@link LicenseFilter} passed on with that error attached (HTML and other
 * clients), before any service is matched.
 */
@PreMatching
@Provider
public class LicenseErrorFilter implements ContainerRequestFilter {

	@Context
	private HttpServletRequest request;

	@Override
	public void filter(ContainerRequestContext context) {
		LicenseFilter.getLicenseError(request).ifPresent(message -> {
			OslcError error = OslcErrors.forbidden(Errors.LicenseFilter_ERROR_INCORRECT_LICENSE, message).build();
			// An HTML rendering for a browser, the OSLC error (RDF/XML, as for a wildcard) for any other client.
			MediaType type = OslcErrorAcceptType.of(request) == OslcErrorAcceptType.TEXT_HTML ? MediaType.TEXT_HTML_TYPE : OslcMediaType.APPLICATION_RDF_XML_TYPE;
			context.abortWith(Response.status(Response.Status.FORBIDDEN).type(type).entity(OslcStreams.toStream(error, type)).build());
		});
	}

}
