/*
 * Looks up and builds OSLC Person resources for Windchill users. call resolves the identifier
 * through PersonStore. A lookup failure becomes a server error and an absent person a not-found
 * error, both thrown as OSLC response exceptions. The other public methods serve callers
 * separately: getUser fetches a user by authentication name, createPerson maps a WTUser onto a
 * Person, and isAdmin checks site administration rights.
 */
package com.dorlenex.oslc.app.wc.server.core.command;

import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.core.PersonURIFactory;
import com.dorlenex.oslc.app.wc.server.core.db.WTUserDbOperation;
import com.dorlenex.oslc.app.wc.server.core.nls.Errors;
import com.dorlenex.oslc.app.wc.server.core.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.core.PersonStore;
import com.dorlenex.oslc.server.core.PersonStoreException;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.util.Optional;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.org.WTUser;
import wt.util.WTException;

public class GetWindchillPerson implements Callable<Person> {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetWindchillPerson.class);

	private final String identifier;

	/**
	 * Leaves identifier null, and call passes that null on to PersonStore unchanged.
	 */
	public GetWindchillPerson() {
		this.identifier = null;
	}

	public GetWindchillPerson(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public Person call() {
		// This stays empty only if the store call throws, and that path leaves by throwing, so the
		// check below sees only the store's result.
		Optional<Person> person = Optional.empty();
		try {
			person = PersonStore.getInstance().getPerson(identifier);
		} catch (PersonStoreException e) {
			String message = NLS.bind(Messages.GetWindchillPerson_IDENTIFIER_ERROR, identifier);
			OslcError error = OslcErrors.serverError(Errors.GetWindchillPerson_IDENTIFIER_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		if (person.isPresent()) {
			return person.get();
		} else {
			String message = NLS.bind(Messages.GetWindchillPerson_IDENTIFIER_NOT_FOUND, identifier);
			OslcError error = OslcErrors.notFound(Errors.GetWindchillPerson_IDENTIFIER_NOT_FOUND, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	public WTUser getUser(String userName) {
		WTUser user = null;
		WTUserDbOperation dbOperation = new WTUserDbOperation();
		try {
			user = dbOperation.getFromAuthenticationName(userName);
			// A missing user is reported as not found, apart from a lookup failure, which becomes
			// a server error below.
			if (user == null) {
				String message = NLS.bind(Messages.GetWindchillPerson_USERNAME_NOT_FOUND, userName);
				OslcError error = OslcErrors.notFound(Errors.GetWindchillPerson_USERNAME_NOT_FOUND, message).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
			return user;
		} catch (WTException e) {
			String message = NLS.bind(Messages.GetWindchillPerson_USERNAME_ERROR, userName);
			OslcError error = OslcErrors.serverError(Errors.GetWindchillPerson_USERNAME_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Each field is set only when its source is non-empty, so absent values stay unset rather than
	 * becoming empty strings. Identifier and about both depend on the ufid, so without one the
	 * Person has no URI. The email is always set, and it is null when the lookup fails.
	 */
	public Person createPerson(WTUser user) {
		Person person = new Person();

		String ufid = ObIdUtils.getUfid(user);
		if (Strings.nonEmpty(ufid)) {
			person.setIdentifier(ufid);
			person.setAbout(PersonURIFactory.getInstance().getPersonUri(ufid));
		}

		String fullName = user.getFullName();
		if (Strings.nonEmpty(fullName)) {
			person.setName(fullName);
		}

		String givenName = user.getName();
		if (Strings.nonEmpty(givenName)) {
			person.setGivenName(givenName);
		}

		String familyName = user.getLast();
		if (Strings.nonEmpty(familyName)) {
			person.setFamilyName(familyName);
		}

		String authenticationName = user.getAuthenticationName();
		if (Strings.nonEmpty(authenticationName)) {
			person.setLogin(authenticationName);
		}

		person.setEmail(getEMail(user));

		return person;
	}

	/**
	 * Returns null instead of throwing, so a failed email lookup does not stop the Person from
	 * being built.
	 */
	private String getEMail(WTUser user) {
		try {
			return user.getEMail();
		} catch (WTException e) {
			LOGGER.warn("Failed to find email for user '{}'", user.getAuthenticationName(), e);
			return null;
		}
	}

	/**
	 * Admin means administrator of the exchange (site) container. A missing site reference or a
	 * platform error logs a warning and gives false.
	 */
	public boolean isAdmin(WTUser user) {
		try {
			WTContainerRef siteContainerRef = WTContainerHelper.service.getExchangeRef();
			if (siteContainerRef != null) {
				return WTContainerHelper.service.isAdministrator(siteContainerRef, user);
			} else {
				LOGGER.warn("Failed to find Site container reference. Cannot determine if user '{}' is admin. Default to false.", user.getAuthenticationName());
			}
		} catch (WTException e) {
			LOGGER.warn("Failed to determine if user '{}' is admin. Default to false.", user.getAuthenticationName(), e);
		}
		return false;
	}

}
