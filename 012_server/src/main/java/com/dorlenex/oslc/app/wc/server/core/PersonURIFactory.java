/*
 * Builds person URIs under the OSLC Connect base, either from a ready identifier or from a
 * principal's directory name and repository. The principal overloads return null when there is no
 * principal or no name to identify it by.
 */
package com.dorlenex.oslc.app.wc.server.core;

import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;

import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;

public class PersonURIFactory extends URIFactory {

	private static final PersonURIFactory INSTANCE = new PersonURIFactory();

	private PersonURIFactory() {
	}

	public static PersonURIFactory getInstance() {
		return INSTANCE;
	}

	public URI getPersonUri(String id) {
		// The id fills the {encodedId} template instead of being appended as a path, so the
		// builder substitutes it as one segment value.
		return getOslcConnectUriBuilder().path("Person".toLowerCase()).path("{encodedId}").build(id);
	}

	public URI getPersonUri(WTPrincipalReference principalReference) {
		if (principalReference == null) {
			return null;
		}
		String distinguishedName = principalReference.getDn();
		if (Strings.isEmpty(distinguishedName)) {
			return null;
		}
		String ldap = principalReference.getRepository();
		// With dn "uid=u1,ou=people" and repository "Ldap1", this gives
		// "uid=u1,ou=people:Ldap1@Ldap1". The WTPrincipal overload builds the same form.
		String fullLdapName = distinguishedName + ":" + ldap + "@" + ldap; //$NON-NLS-1$ //$NON-NLS-2$
		return getPersonUri(fullLdapName);
	}

	public URI getPersonUri(WTPrincipal wtPrincipal) {
		if (wtPrincipal == null) {
			return null;
		}
		String distinguishedName = wtPrincipal.getDn();
		if (Strings.isEmpty(distinguishedName)) {
			return null;
		}
		String ldap = wtPrincipal.getRepository();
		String fullLdapName = distinguishedName + ":" + ldap + "@" + ldap; //$NON-NLS-1$ //$NON-NLS-2$
		return getPersonUri(fullLdapName);
	}

	public URI getWhoAmI() {
		return getOslcConnectUriBuilder().path("/person/whoami").build();
	}

}
