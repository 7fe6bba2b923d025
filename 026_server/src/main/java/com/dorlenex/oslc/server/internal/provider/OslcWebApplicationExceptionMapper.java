/*
 * Turns an OslcWebApplicationException into the JAX-RS response. A null entity, or one JAX-RS can
 * already write, goes out unchanged with the exception's own response. Any other entity is
 * serialized through OslcStreams, using the injected request and headers to choose the output, and
 * keeps the exception's status and headers.
 */
package com.dorlenex.oslc.server.internal.provider;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcWebApplicationException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.Provider;

/**
 * Builds the content for an error described by an {@link OslcWebApplicationException}.
 */
@Provider
public class OslcWebApplicationExceptionMapper implements ExceptionMapper<OslcWebApplicationException> {
	
	@Context
	private HttpServletRequest request;
	
	@Context
	private HttpHeaders headers;
	
	@Override
	public Response toResponse(OslcWebApplicationException e) {
		Object entity = e.getResponseEntity();
		if (ProviderResponseUtils.isStandardJaxrsEntity(entity)) {
			// use entity as-is
			return e.getResponse();
		}
		if (entity instanceof OslcError) {
			// Runs before serialization, so whatever description it sets on the error is part of
			// the written stream.
			OslcErrors.buildDescription((OslcError) entity, request);
		}
		entity = OslcStreams.toStream(entity, request, headers);
		return Response.fromResponse(e.getResponse())
				.entity(entity)
				.build();
	}

}
