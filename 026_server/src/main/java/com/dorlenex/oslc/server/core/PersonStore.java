package com.dorlenex.oslc.server.core;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.Errors;

import java.util.Collection;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides services to retrieve information about {@link Person}s.<br/>
 * This implementation of this class must be registered during the OSLC server startup.
 * It is recommended to store {@link Person}s in the server, so that only the relevant
 * information is exposed, as opposed to using the user management system of a 3rd party
 * system (for example a LDAP or Enterprise Active Directory), which may expose more information
 * than what is necessary.
 */
public abstract class PersonStore {

	private static final Logger LOGGER = LoggerFactory.getLogger(PersonStore.class);

	private static PersonStore instance;

	/**
	 * Returns the application-wide instance of PersonStore.
	 */
	public static synchronized PersonStore getInstance() {
		// Without a registered store, every caller gets a server error response exception rather
		// than null. Calling setInstance(null) restores this state.
		if (instance == null) {
			String message = "OSLC application is not properly initialized. Please contact your administrator.";
			OslcError error = OslcErrors.serverError(Errors.PersonStore_NO_INSTANCE_AVAILABLE, message).build();
			// The error is built through OslcResponses with this class's logger, so it reaches the
			// client as an OSLC error.
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		return instance;
	}

	/**
	 * Registers the application-wide instance of PersonStore.
	 */
	public static synchronized void setInstance(PersonStore store) {
		PersonStore.instance = store;
	}

	/**
	 * Returns the Person with the given identifier.
	 */
	public abstract Optional<Person> getPerson(String identifier) throws PersonStoreException;

	/**
	 * Returns persons whose name or identifier matches the given query.
	 */
	public abstract Collection<Person> getPersons(String query, int maxResults) throws PersonStoreException;

}
