/*
 * Serves a JAX-RS endpoint at audit/export that lets an administrator download the audit log as a
 * CSV attachment. The request is first checked for administrator access. The audit store then
 * supplies a streaming exporter for the requested media type, and the response carries a
 * Content-Disposition header with a timestamped file name. If the store cannot export that media
 * type, the call ends in an HTTP 406 Not Acceptable error instead.
 */
package com.dorlenex.oslc.server.audit.services;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.oauth.OAuthServer;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path(AuditService.AUDIT)
public class AuditService {

	static final String AUDIT = "audit";

	private static final Logger LOGGER = LoggerFactory.getLogger(AuditService.class);

	/**
	 * Injected by JAX-RS for each request; the headers go to the response builder, and the servlet
	 * request goes to both the admin check and the builder.
	 */
	@Context
	private HttpHeaders headers;

	@Context
	private HttpServletRequest request;

	@GET
	@Path("export")
	@Produces("text/csv")
	public Response export() {
		return export(new MediaType("text", "csv"));
	}

	/**
	 * The access check runs before the try block, so an authorization failure propagates unchanged
	 * and is never turned into the 406 below.
	 */
	private Response export(MediaType mediaType) {

    	// make sure user has admin rights
    	OAuthServer.getInstance().validateAdministratorAccess(request);

    	try {
    		// build the results export
    		String contentDisposition = getContentDisposition(mediaType);
    		StreamingOutput streamingOutput = AuditStore.getInstance().getExporter(List.of(mediaType));
    		return OslcResponses
    				.ok(streamingOutput)
    				.header(HttpHeaders.CONTENT_DISPOSITION, contentDisposition)
    				.build(request, headers);
    	} catch (UnsupportedOperationException e) {
    		// Only an UnsupportedOperationException maps to 406, and the original exception is
    		// kept as the cause of the error.
    		OslcError error = OslcErrors
    				.status(Response.Status.NOT_ACCEPTABLE, Errors.AuditService_UNSUPPORTED_MEDIA_TYPE, "The requested Media Type is not supported.")
    				.cause(e)
    				.build();
    		throw OslcResponses.of(error, LOGGER).buildException();
    	}
    }

    /**
     * For text/csv the result has the form attachment;
     * filename="audit_export_yyyy-MM-dd_HH-mm-ss.csv". The timestamp is taken in the server's
     * default time zone, and the media subtype becomes the file extension.
     */
    private String getContentDisposition(MediaType mediaType) {
    	LocalDateTime currentDateTime = LocalDateTime.now(ZoneId.systemDefault());
    	String fileExtension = mediaType.getSubtype();

    	StringBuilder builder = new StringBuilder("attachment; filename=\"audit_export_");
    	builder.append(currentDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")));
    	builder.append('.').append(fileExtension).append('"');
    	return builder.toString();
    }

}
