/*
 * Looks up Jira Cloud users and exposes them as OSLC Person objects. getPerson fetches one user by
 * account id, and getPersons runs a user search with a filter and a limit. Both send their
 * requests through the system client and map each returned User with createPerson. Client failures
 * become a PersonStoreException, except that a not-found response for a single lookup yields an
 * empty Optional.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.core;

import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.client.model.User;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetUser;
import com.dorlenex.oslc.app.jira_cloud.client.requests.SearchUsers;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.core.PersonStore;
import com.dorlenex.oslc.server.core.PersonStoreException;

import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Collection;
import java.util.Optional;

/**
 * Jira Cloud store for {@link Person} resource (i.e. users).
 */
public class JiraPersonStore extends PersonStore {

    @Override
    public Optional<Person> getPerson(String identifier) throws PersonStoreException {
        try {
            return JiraClients.callAsSystem(client -> {
                URI uri = JiraClients.apiBuilder()
                    .path("/rest/api/3/user")
                    .queryParam("accountId", identifier)
                    .build();
                User user = new GetUser(client, uri).call().getEntity();
                return Optional.of(createPerson(user));
            });
        } catch (OslcWebApplicationException e) {
            // Only a 404 counts as "no such person"; any other status, such as an authorization
            // failure, is rethrown wrapped.
            if (Response.Status.NOT_FOUND.getStatusCode() == e.getResponse().getStatus()) {
                return Optional.empty(); // improper id, the requested person was not found
            }
            throw JiraClients.wrap(e, PersonStoreException::new);
        }
    }

    private Person createPerson(User user) {
        Person person = new Person();
        person.setIdentifier(user.getId());
        person.setName(user.getDisplayName());
        person.setEmail(user.getEmailAddress());
        // The login is set to the same account id as the identifier, so both values are equal for
        // every Person built here.
        person.setLogin(user.getId());
        return person;
    }

    @Override
    public Collection<Person> getPersons(String filter, int limit) throws PersonStoreException {
        try {
            return JiraClients.callAsSystem(client -> {
                URI uri = JiraClients.apiBuilder()
                    .path("/rest/api/3/user/search")
                    .queryParam("query", filter)
                    .queryParam("maxResults", limit)
                    .build();
                return new SearchUsers(client, uri).call()
                    .stream()
                    .map(this::createPerson)
                    .toList();
            });
        } catch (OslcWebApplicationException e) {
            // Unlike getPerson, this method treats no status specially, so a 404 from the search
            // also ends as a PersonStoreException.
            throw JiraClients.wrap(e, PersonStoreException::new);
        }
    }

}
