// Stand-in for Lyo's jakarta OAuth provider core (org.eclipse.lyo.server.oauth.core.Application).
package org.eclipse.lyo.server.oauth.core;

import jakarta.servlet.http.HttpServletRequest;

/**
 * The web application that hosts the OAuth provider: it names itself, logs users in and tells
 * whether a request belongs to an authenticated or administrator session.
 */
public interface Application {

	String getName();

	void login(HttpServletRequest request, String id, String password) throws AuthenticationException;

	boolean isAuthenticated(HttpServletRequest request);

	boolean isAdminSession(HttpServletRequest request);

	String getRealm(HttpServletRequest request);
}
