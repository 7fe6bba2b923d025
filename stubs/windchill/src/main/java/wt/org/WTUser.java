// Stand-in for the Windchill host class wt.org.WTUser.
package wt.org;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** A user: its name is the login; the authentication name defaults to it. */
public class WTUser extends WTPrincipal {

    private static final long serialVersionUID = 1L;

    String fullName;
    String last;
    String eMail;
    String authenticationName;

    public WTUser() {
    }

    public static WTUser newWTUser(String name) throws WTException {
        WTUser user = new WTUser();
        user.initialize();
        try {
            user.setName(name);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e, e.getMessage());
        }
        return user;
    }

    @Override
    protected String defaultDn() {
        // The DN here always follows one fixed pattern built from the name, whereas Windchill
        // takes a user's DN from its directory entry.
        return "uid=" + name + ",ou=people,cn=AdministrativeLdap,cn=Windchill";
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public String getEMail() throws WTException {
        return eMail;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public String getAuthenticationName() {
        return authenticationName != null ? authenticationName : name;
    }

    public void setAuthenticationName(String authenticationName) {
        this.authenticationName = authenticationName;
    }
}
