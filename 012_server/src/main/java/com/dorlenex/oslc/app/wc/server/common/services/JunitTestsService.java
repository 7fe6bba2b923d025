/*
 * Exposes test-only endpoints under /internal/junit that push back or read the base-update
 * timestamp of a TRS service control, found by its feed URI. Each endpoint first calls
 * isJunitHeaderPresent, which needs the OSLC-Junit-Tests header and also asks the OAuth server to
 * validate administrator access; without the header the answer is 403. A missing control gives
 * 400, and Windchill exceptions are rethrown wrapped in IOException.
 */
package com.dorlenex.oslc.app.wc.server.common.services;

import com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsServiceControl;
import com.dorlenex.oslc.app.wc.server.trs.db.operation.OslcTrsServiceControlDbOperation;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.oauth.OAuthServer;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URI;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

@Path("/internal/junit")
public class JunitTestsService {

	@Context
	private HttpServletRequest request;
	@Context
	private HttpServletResponse response;
	@Context
	private HttpHeaders headers;

	private final OslcTrsServiceControlDbOperation controlDbOperation = new OslcTrsServiceControlDbOperation();

	@POST
	@Path("/trs/outdateBase")
	public Response outDateTrsBase(@QueryParam("domain") String domain) throws IOException {
		if (isJunitHeaderPresent()) {
			// URI.create throws on a malformed domain and on a null one, before any database
			// access.
			URI domainURI = URI.create(domain);
			try {

				OslcTrsServiceControl control = controlDbOperation.getByFeed(domainURI);
				if (control == null) {
					return Response.status(Response.Status.BAD_REQUEST).build();
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				// Moving the base update two days back makes the stored base look outdated; a call
				// at noon on day 10 stores noon on day 8.
				cal.add(Calendar.DATE, -2);
				
				Timestamp outDateBaseUpdate = new Timestamp(cal.getTime().getTime());
				control.setBaseUpdate(outDateBaseUpdate);

				controlDbOperation.save(control);
				
				return OslcResponses.ok()
						.build(request, headers);
			} catch (WTException | WTPropertyVetoException e) {
				throw new IOException(e);
			}
		}
		return Response.status(Response.Status.FORBIDDEN).build();
	}

	@GET
	@Path("/trs/baseUpdate")
	public Response trsBaseUpdate(@QueryParam("domain") String domain) throws IOException {
		if (isJunitHeaderPresent()) {
			URI domainURI = URI.create(domain);
			try {
				OslcTrsServiceControl control = controlDbOperation.getByFeed(domainURI);
				if (control != null) {
					// The timestamp goes back as epoch milliseconds, in plain text.
					return OslcResponses.ok(Long.toString(control.getBaseUpdate().getTime()))
							.build(request, headers);
				}
				return Response.status(Response.Status.BAD_REQUEST).build();
			} catch (WTException e) {
				throw new IOException(e);
			}
		}
		return Response.status(Response.Status.FORBIDDEN).build();
	}

	private boolean isJunitHeaderPresent() {
		if (request.getHeader("OSLC-Junit-Tests") != null) {
			// The header alone does not grant access; administrator validation runs before true is
			// returned.
			OAuthServer.getInstance().validateAdministratorAccess(request);
			return true;
		}
		return false;
	}

}
