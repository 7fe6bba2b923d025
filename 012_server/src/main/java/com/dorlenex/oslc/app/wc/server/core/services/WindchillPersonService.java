/*
 * Exposes Windchill users as person resources under /person, extending PersonService. GET on
 * /person/{personId} is split by media type. RDF, XML, JSON and Turtle requests get the Person
 * from GetWindchillPerson, serialized by OslcResponses. text/html requests are forwarded to a JSP
 * that renders that person. GET /person/whoami returns the user of the current OAuthIdentity
 * instead of looking up a person.
 */
package com.dorlenex.oslc.app.wc.server.core.services;

import com.dorlenex.oslc.app.wc.server.core.command.GetWindchillPerson;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.core.services.PersonService;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

import org.eclipse.lyo.oslc4j.core.annotation.OslcService;

@OslcService("http://xmlns.com/foaf/0.1/")
@Path("/person")
public class WindchillPersonService extends PersonService {
	
	@Context
	private HttpServletRequest request;
	
	@Context
	private HttpServletResponse response;

	@Context
	private HttpHeaders headers;

	@GET
	@Path("{personId}")
	@Produces({ "application/rdf+xml", 
			"application/xml", 
			"text/xml", 
			"application/json", 
			"text/turtle" })
	public Response getPerson(@PathParam("personId") String identifier) {
		Person person = new GetWindchillPerson(identifier).call();
		return OslcResponses.ok(person).build(request, headers);
	}

	/**
	 * Shares its path with getPerson; JAX-RS picks this method only when the client accepts
	 * text/html.
	 */
	@GET
	@Path("{personId}")
	@Produces("text/html")
	public Response getHtml(@PathParam("personId") String identifier) throws ServletException, IOException {
		Person person = new GetWindchillPerson(identifier).call();
		// Set before forwarding so that the person is visible to the JSP, which runs within this
		// same request.
		request.setAttribute("person", person);
		RequestDispatcher dispatcher = request.getRequestDispatcher("/netmarkets/jsp/dorlenex/oslc/services/person_html.jsp");
		dispatcher.forward(request, response);
		response.flushBuffer();
		// the response has already been written by the forwarded JSP
		return null;
	}
	
	/**
	 * In JAX-RS matching a literal segment outranks the {personId} template, so /person/whoami
	 * never reaches getPerson.
	 */
	@GET
	@Path("whoami")
	@Produces({ "application/rdf+xml", 
			"application/xml", 
			"text/xml", 
			"application/json", 
			"text/turtle" })
	public Response getWhoAmI() {
		return OslcResponses.ok(OAuthIdentity.getInstance(request).getUser()).build(request, headers);
	}

}
