package com.dorlenex.oslc.app.wc.server.core.db;

import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;

import wt.org.OrganizationServicesHelper;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.util.WTException;

/**
 * Class for Windchill WTUser data base operations.
 *
 */
public class WTUserDbOperation extends WindchillDbOperation<WTUser> {

	/**
	 * Get a WTUser from its identifier.
	 * @param identifier Object identifier of the user to find.
	 * @return The WTUser, or null if the matching principal is not a user.
	 * @throws WTException
	 */
	public WTUser getFromIdentifier(String identifier) throws WTException {
		// The identifier is shortened before it is used as the distinguished name of the principal
		// to look up.
		String dn = ObIdUtils.getShortObid(identifier);
		WTPrincipal wtPrincipal = OrganizationServicesHelper.manager.getPrincipalByDN(dn);
		// A principal that is not a user, or no principal at all, gives null here rather than a
		// ClassCastException at the cast below.
		if (!(wtPrincipal instanceof WTUser)) {
			wtPrincipal = null;
		}
		return (WTUser) wtPrincipal; 
	}

	/**
	 * Get a WTUser from its authentication name.
	 * @param authenticationName The authentication name of the user to find.
	 * @return The WTUser.
	 * @throws WTException
	 */
	public WTUser getFromAuthenticationName(String authenticationName) throws WTException {
		return OrganizationServicesHelper.manager.getUser(authenticationName, OrganizationServicesHelper.ldapManager.getDirectoryContextProvider(null));
	}

}
