// Stand-in for the Windchill host class wt.org.WTGroup.
package wt.org;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** A group of principals (users or other groups). */
public class WTGroup extends WTPrincipal {

    private static final long serialVersionUID = 1L;

    String description;
    ArrayList<ObjectReference> memberReferences = new ArrayList<>();

    public WTGroup() {
    }

    public static WTGroup newWTGroup(String name) throws WTException {
        WTGroup group = new WTGroup();
        group.initialize();
        try {
            group.setName(name);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e, e.getMessage());
        }
        return group;
    }

    @Override
    protected String defaultDn() {
        // The directory suffix is fixed in this stub, whereas in Windchill a group's distinguished
        // name follows the directory service that stores it.
        return "cn=" + name + ",ou=groups,cn=AdministrativeLdap,cn=Windchill";
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Whether the principal is a direct member of this group. */
    public boolean isMember(WTPrincipal principal) throws WTException {
        if (principal == null) {
            return false;
        }
        for (ObjectReference member : memberReferences) {
            if (member.getKey() != null && member.getKey().equals(PersistenceHelper.getObjectIdentifier(principal))) {
                return true;
            }
        }
        return false;
    }

    /** Adds a direct member (the group must then be saved). */
    public boolean addMember(WTPrincipal principal) throws WTException {
        if (isMember(principal)) {
            return false;
        }
        memberReferences.add(ObjectReference.newObjectReference(principal));
        return true;
    }

    public boolean removeMember(WTPrincipal principal) throws WTException {
        return memberReferences.removeIf(m -> m.getKey() != null && m.getKey().equals(PersistenceHelper.getObjectIdentifier(principal)));
    }

    /** The direct members. */
    public Enumeration<WTPrincipal> members() {
        List<WTPrincipal> members = new ArrayList<>();
        for (ObjectReference member : memberReferences) {
            if (member.getObject() instanceof WTPrincipal principal) {
                members.add(principal);
            }
        }
        return java.util.Collections.enumeration(members);
    }
}
