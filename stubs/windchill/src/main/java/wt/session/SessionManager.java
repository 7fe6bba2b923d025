// Stand-in for the Windchill host class wt.session.SessionManager.
package wt.session;

import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.util.WTException;

/** The principal of the current session. */
public interface SessionManager {

    /** The effective principal, else the session principal; an unauthenticated session fails. */
    WTPrincipal getPrincipal() throws WTException;

    WTPrincipalReference getPrincipalReference() throws WTException;

    /** The site administrator (user named by {@code wt.admin.defaultAdministratorName}, "wcadmin" by default). */
    WTPrincipal getAdministrator() throws WTException;

    /** Makes the administrator the session principal. */
    void setAdministrator() throws WTException;

    /** Makes the user with this name the session principal and returns it. */
    WTPrincipal setPrincipal(String name) throws WTException;
}
