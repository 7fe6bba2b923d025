// Stand-in for the Windchill host class wt.org.OrganizationServicesManager.
package wt.org;

import java.util.Enumeration;

import wt.method.AuthenticationException;
import wt.util.WTException;

/** Finds principals and group memberships. */
public interface OrganizationServicesManager {

    WTUser getUser(String name) throws WTException;

    WTUser getUser(String name, DirectoryContextProvider context) throws WTException;

    WTGroup getGroup(String name) throws WTException;

    /** The enabled user with this authentication name; any other name fails to authenticate. */
    WTUser getAuthenticatedUser(String authenticationName) throws WTException, AuthenticationException;

    /** The principal with this distinguished name, or with this reference string ("OR:wt.org.WTUser:12"). */
    WTPrincipal getPrincipalByDN(String dn) throws WTException;

    /** References to the groups the principal belongs to, directly or also through other groups. */
    Enumeration<WTPrincipalReference> parentGroups(WTPrincipal principal, boolean recursive) throws WTException;

    /** Principals of the class matching "attribute = value" criteria joined by "&amp;" ('*' is a wildcard). */
    Enumeration<WTPrincipal> queryPrincipals(Class<?> principalClass, String criteria, DirectoryContextProvider context) throws WTException;

    /** Adds the principal to the group and saves the group. */
    void addMember(WTGroup group, WTPrincipal principal) throws WTException;
}
