// Stand-in for the Windchill host class wt.inf.team.ContainerTeam.
package wt.inf.team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.project.Role;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;

/** The team of a container: the principals playing each role. */
public class ContainerTeam extends WTObject {

    private static final long serialVersionUID = 1L;

    ObjectReference containerReference;
    LinkedHashMap<String, ArrayList<ObjectReference>> rolePrincipals = new LinkedHashMap<>();

    public ContainerTeam() {
    }

    public ObjectReference getContainerReference() {
        return containerReference;
    }

    void setContainer(ContainerTeamManaged container) throws WTException {
        containerReference = ObjectReference.newObjectReference(container);
    }

    /** The roles of the team. */
    public Vector<Role> getRoles() throws WTInvalidParameterException {
        Vector<Role> roles = new Vector<>();
        for (String role : rolePrincipals.keySet()) {
            roles.add(Role.toRole(role));
        }
        return roles;
    }

    /** Every principal of the team with the roles it plays. */
    public HashMap<WTPrincipalReference, List<Role>> getAllMembers() throws WTException {
        HashMap<WTPrincipalReference, List<Role>> members = new HashMap<>();
        for (Map.Entry<String, ArrayList<ObjectReference>> entry : rolePrincipals.entrySet()) {
            for (ObjectReference reference : entry.getValue()) {
                if (reference.getObject() instanceof WTPrincipal principal) {
                    members.computeIfAbsent(WTPrincipalReference.newWTPrincipalReference(principal), p -> new ArrayList<>())
                            .add(Role.toRole(entry.getKey()));
                }
            }
        }
        return members;
    }

    /** The principals playing the role. */
    public List<WTPrincipal> getPrincipals(Role role) {
        List<WTPrincipal> principals = new ArrayList<>();
        for (ObjectReference reference : rolePrincipals.getOrDefault(role.toString(), new ArrayList<>())) {
            if (reference.getObject() instanceof WTPrincipal principal) {
                principals.add(principal);
            }
        }
        return principals;
    }

    boolean addPrincipal(Role role, WTPrincipal principal) throws WTException {
        List<ObjectReference> principals = rolePrincipals.computeIfAbsent(role.toString(), r -> new ArrayList<>());
        for (ObjectReference reference : principals) {
            if (PersistenceHelper.getObjectIdentifier(principal) != null
                    && PersistenceHelper.getObjectIdentifier(principal).equals(reference.getKey())) {
                return false;
            }
        }
        principals.add(ObjectReference.newObjectReference(principal));
        return true;
    }

    boolean addRole(Role role) {
        return rolePrincipals.putIfAbsent(role.toString(), new ArrayList<>()) == null;
    }
}
