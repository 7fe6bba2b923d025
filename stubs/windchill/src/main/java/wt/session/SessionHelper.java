// Stand-in for the Windchill host class wt.session.SessionHelper.
package wt.session;

import java.io.IOException;

import wt.org.OrganizationServicesHelper;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.pom.PersistentObjectManager;
import wt.util.WTException;
import wt.util.WTProperties;

/** Entry point of the session manager. */
public final class SessionHelper {

    public static final SessionManager manager = new StandardSessionManager();

    private SessionHelper() {
    }

    public static WTPrincipal getPrincipal() throws WTException {
        return manager.getPrincipal();
    }

    private static final class StandardSessionManager implements SessionManager {

        @Override
        public WTPrincipal getPrincipal() throws WTException {
            WTPrincipal effective = SessionContext.getEffectivePrincipal();
            if (effective != null) {
                return effective;
            }
            Object principal = SessionContext.getContext().get(SessionContext.PRINCIPAL_KEY);
            if (principal instanceof WTPrincipal p) {
                return p;
            }
            throw new WTException("No principal is authenticated in this session");
        }

        @Override
        public WTPrincipalReference getPrincipalReference() throws WTException {
            return WTPrincipalReference.newWTPrincipalReference(getPrincipal());
        }

        @Override
        public synchronized WTPrincipal getAdministrator() throws WTException {
            String name;
            try {
                name = WTProperties.getLocalProperties().getProperty("wt.admin.defaultAdministratorName", "wcadmin");
            } catch (IOException e) {
                name = "wcadmin";
            }
            // When no user has the administrator's name, this stub creates and stores one. In
            // Windchill, the administrator already exists from installation.
            WTUser administrator = OrganizationServicesHelper.manager.getUser(name);
            if (administrator == null) {
                administrator = WTUser.newWTUser(name);
                administrator.setFullName("Administrator");
                PersistentObjectManager.getPom().insert(administrator, null, null);
            }
            return administrator;
        }

        @Override
        public void setAdministrator() throws WTException {
            SessionContext.getContext().put(SessionContext.PRINCIPAL_KEY, getAdministrator());
        }

        @Override
        public WTPrincipal setPrincipal(String name) throws WTException {
            WTUser user = OrganizationServicesHelper.manager.getUser(name);
            if (user == null) {
                throw new WTException("Unknown user " + name);
            }
            SessionContext.getContext().put(SessionContext.PRINCIPAL_KEY, user);
            return user;
        }
    }

}
