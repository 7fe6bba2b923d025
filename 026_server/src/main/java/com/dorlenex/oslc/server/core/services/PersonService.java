/*
 * Exposes read-only REST endpoints under /person that return stored persons as RDF, XML, JSON,
 * JSON-LD or Turtle. Both endpoints read from the PersonStore singleton and turn a
 * PersonStoreException into a server error, which is thrown as the built response exception. Each
 * returned person then gets its about URI from the request's full URI. The ok response is built
 * with the request and headers, which it uses to pick the output format.
 */
package com.dorlenex.oslc.server.core.services;

import com.dorlenex.oslc.core.model.Foaf;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.core.PersonStore;
import com.dorlenex.oslc.server.core.PersonStoreException;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.oauth.OAuthServer;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to get users (person) of server.
 *
 */
@Path("/person")
public class PersonService {

	private static final Logger LOGGER = LoggerFactory.getLogger(PersonService.class);
	/**
	 * Used as the limit query parameter whenever the client sends none.
	 */
	private static final int MAX_PERSON_PER_GET_REQUEST = 50;

	/**
	 * JAX-RS injects this for each request; it supplies the about URI, the administrator check and
	 * the response building.
	 */
	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;

	@GET
	@Path("{id}")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	public Response getPerson(@PathParam("id") String id) {
		Optional<Person> user;
		try {
			user = PersonStore.getInstance().getPerson(id);
		} catch (PersonStoreException e) {
			String message = "An error occurred while reading from the Person storage";
			OslcError error = OslcErrors.serverError(Errors.PersonService_PERSON_STORE_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		// An empty result gives a not-found error whose message does not tell a missing person
		// apart from one the caller cannot access.
		if (!user.isPresent()) {
			// The doubled quotes are MessageFormat's escape for a literal single quote around the
			// id.
			String message = MessageFormat.format("The person identified by ''{0}'' does not exist or you don't have access to it", id);
			OslcError error = OslcErrors.notFound(Errors.PersonService_PERSON_NOT_FOUND, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		user.get().setAbout(OslcRequests.of(request).getFullUri());

		return OslcResponses.ok(user.get()).build(request, headers);
	}

	@GET
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
			"text/turtle" })
	public Response getPersons(@QueryParam("filter") @DefaultValue("") String filter,
			@QueryParam("limit") @DefaultValue("" + MAX_PERSON_PER_GET_REQUEST) int limit) {
		// Administrator validation runs before the store is queried; OAuthServer decides how a
		// failed check is reported.
		OAuthServer.getInstance().validateAdministratorAccess(request);
		Collection<Person> persons;
		try {
			persons = PersonStore.getInstance().getPersons(filter, limit);
		} catch (PersonStoreException e) {
			String message = "An error occurred while reading from the Person storage";
			OslcError error = OslcErrors.serverError(Errors.PersonService_PERSONS_STORE_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		// UriBuilder appends each person's identifier as a path segment to the request's full URI,
		// and the result becomes that person's about URI.
		persons.forEach(person -> person.setAbout(UriBuilder.fromUri(OslcRequests.of(request).getFullUri()).path(person.getIdentifier()).build()));

		return OslcResponses.ok(Foaf.GenericEntities.forPersons(persons)).build(request, headers);
	}

}
