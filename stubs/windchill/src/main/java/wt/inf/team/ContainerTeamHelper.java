// Stand-in for the Windchill host class wt.inf.team.ContainerTeamHelper.
package wt.inf.team;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.pom.InMemoryDatastore;
import wt.pom.PersistentObjectManager;
import wt.project.Role;
import wt.util.WTException;

/** Entry point of the container team service. */
public final class ContainerTeamHelper {

    public static final ContainerTeamService service = new StandardService();

    private ContainerTeamHelper() {
    }

    private static final class StandardService implements ContainerTeamService {

        @Override
        public synchronized ContainerTeam getContainerTeam(ContainerTeamManaged container) throws WTException {
            if (PersistenceHelper.getObjectIdentifier(container) == null) {
                throw new WTException("The container is not stored");
            }
            for (Persistable each : InMemoryDatastore.getInstance().extent(ContainerTeam.class, true)) {
                ContainerTeam team = (ContainerTeam) each;
                if (team.getContainerReference() != null
                        && PersistenceHelper.getObjectIdentifier(container).equals(team.getContainerReference().getKey())) {
                    return team;
                }
            }
            ContainerTeam team = new ContainerTeam();
            team.setContainer(container);
            team.addRole(Role.MEMBERS);
            PersistentObjectManager.getPom().insert(team, null, null);
            return team;
        }

        @Override
        public WTGroup findContainerTeamGroup(ContainerTeam team, String groupKind, String roleName) throws WTException {
            // This stub ignores groupKind and builds a new, unsaved group from the role's current
            // principals on each call. Windchill looks up the stored group of that kind.
            Role role = Role.toRole(roleName);
            WTGroup group = WTGroup.newWTGroup(roleName);
            for (WTPrincipal principal : team.getPrincipals(role)) {
                group.addMember(principal);
            }
            return group;
        }

        @Override
        public void addRolePrincipalMap(Role role, WTPrincipal principal, ContainerTeam team) throws WTException {
            team.addRole(role);
            if (team.addPrincipal(role, principal)) {
                PersistentObjectManager.getPom().update(team, false);
            }
        }
    }
}
