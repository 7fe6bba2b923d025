/*
 * Supplies Person records from Windchill users, either one at a time by identifier or as a search
 * by name fragment. Both paths build each Person with createPerson, which copies only non-empty
 * user values and derives the identifier and about URI from the user's ufid. A search first
 * collects database matches, then re-queries each one through the directory context provider,
 * keeping only enabled users with distinct logins.
 */
package com.dorlenex.oslc.app.wc.server.oauth.services;

import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.core.PersonURIFactory;
import com.dorlenex.oslc.app.wc.server.core.db.WTUserDbOperation;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.core.PersonStore;
import com.dorlenex.oslc.server.core.PersonStoreException;
import com.dorlenex.solstice.core.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.QueryResult;
import wt.org.DirectoryContextProvider;
import wt.org.OrganizationServicesHelper;
import wt.org.WTUser;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class WindchillPersonStore extends PersonStore {

	private static final Logger LOGGER = LoggerFactory.getLogger(WindchillPersonStore.class);

	@Override
	public Optional<Person> getPerson(String identifier) throws PersonStoreException {
		try {
			// User can only be identified by its identifier
			final WTUser user = new WTUserDbOperation().getFromIdentifier(identifier);
			// A missing user gives an empty Optional; only a WTException becomes
			// PersonStoreException.
			if (user == null) {
				return Optional.empty();
			}
			// get person instance from this object
			return Optional.of(createPerson(user));
		} catch (WTException e) {
			throw new PersonStoreException("Could not get the user for identifier " + identifier, e);
		}
	}

	@Override
	public Collection<Person> getPersons(String filter, int limit) {
		List<WTUser> usersFoundByLike = new ArrayList<>();
		try {
			QuerySpec qspec = new QuerySpec(WTUser.class);
			// The filter is wrapped in wildcards, so "smi" matches any name containing it. A query
			// failure is ignored and leaves the list empty, which leads straight to the exact-name
			// fallback below.
			qspec.appendWhere(new SearchCondition(WTUser.class, "name", "LIKE", "%" + filter + "%", false), new int[] { 0 });
			QueryResult qresult = WindchillDbOperation.executePersistenceHelper(qspec);
			while (qresult != null && qresult.hasMoreElements()) {
				usersFoundByLike.add((WTUser) qresult.nextElement());
			}
		} catch (WTException e) {
			// Ignore
		}

		List<Person> results = new ArrayList<>();

		try {
			final DirectoryContextProvider dcp = OrganizationServicesHelper.ldapManager.getDirectoryContextProvider(null);

			for (WTUser found : usersFoundByLike) {
				// A limit of zero or less means no limit. With a limit of 2 and three matches, the
				// search stops once two persons are kept.
				if (limit > 0 && results.size() >= limit) {
					break;
				}
				final Enumeration<?> enumeration = OrganizationServicesHelper.manager.queryPrincipals(WTUser.class,
						"name = " + found.getName(), dcp);
				while (enumeration.hasMoreElements() && (limit <= 0 || results.size() < limit)) {
					final WTUser user = (WTUser) enumeration.nextElement();
					final Person person = createPerson(user);
					// Disabled users are dropped, and a person whose login is already in the
					// results is skipped, so a user returned by several queries appears only once.
					if (!user.isDisabled()
							&& results.stream().noneMatch(res -> res.getLogin().equals(person.getLogin()))) {
						results.add(person);
					}
				}
			}

			// When no enabled match was found, the filter is tried as an exact user name through
			// the same directory context provider.
			if (results.isEmpty()) {
				final WTUser user = OrganizationServicesHelper.manager.getUser(filter, dcp);
				if (user != null) {
					final Person person = createPerson(user);
					if (!user.isDisabled() && !results.contains(person)) {
						results.add(person);
					}
				}
				return results;
			}
		} catch (WTException ex) {
			// On a directory error, the error is logged and whatever was collected before the
			// failure is returned.
			LOGGER.error("An error occurred while searching for users matching '{}'", filter, ex);
		}
		return results;
	}

	private Person createPerson(WTUser user) {
		Person person = new Person();
		final String ufid = ObIdUtils.getUfid(user);
		// The identifier and about URI are set together, and only when a ufid exists.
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
	 * An unreadable e-mail address gives null instead of aborting the conversion.
	 */
	private String getEMail(WTUser user) {
		try {
			return user.getEMail();
		} catch (WTException e) {
			return null;
		}
	}

}
