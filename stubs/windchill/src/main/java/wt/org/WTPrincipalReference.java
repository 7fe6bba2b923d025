// Stand-in for the Windchill host class wt.org.WTPrincipalReference.
package wt.org;

import wt.fc.ObjectReference;
import wt.util.WTException;

/** A reference to a user or group, with shortcuts to its name, directory entry and e-mail. */
public class WTPrincipalReference extends ObjectReference {

    private static final long serialVersionUID = 1L;

    public WTPrincipalReference() {
    }

    public static WTPrincipalReference newWTPrincipalReference(WTPrincipal principal) throws WTException {
        WTPrincipalReference reference = new WTPrincipalReference();
        reference.setObject(principal);
        return reference;
    }

    public WTPrincipal getPrincipal() {
        return (WTPrincipal) getObject();
    }

    public String getName() {
        WTPrincipal principal = getPrincipal();
        return principal == null ? null : principal.getName();
    }

    public String getFullName() {
        return getPrincipal() instanceof WTUser user ? user.getFullName() : getName();
    }

    public String getEMail() {
        try {
            return getPrincipal() instanceof WTUser user ? user.getEMail() : null;
        } catch (WTException e) {
            return null;
        }
    }

    public String getDn() {
        WTPrincipal principal = getPrincipal();
        return principal == null ? null : principal.getDn();
    }

    public String getRepository() {
        WTPrincipal principal = getPrincipal();
        return principal == null ? null : principal.getRepository();
    }

    public String getDisplayName() {
        return getFullName();
    }

    @Override
    public String toString() {
        String name = getName();
        return name != null ? name : super.toString();
    }
}
