// Stand-in for the Windchill host class wt.inf.team.ContainerTeamService.
package wt.inf.team;

import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.project.Role;
import wt.util.WTException;

/** Teams of containers. */
public interface ContainerTeamService {

    /** The team of the container, made (with the MEMBERS role) on first use. */
    ContainerTeam getContainerTeam(ContainerTeamManaged container) throws WTException;

    /** A group holding the principals playing the role in the team (group kind "roleGroups"); empty for a role nobody plays. */
    WTGroup findContainerTeamGroup(ContainerTeam team, String groupKind, String roleName) throws WTException;

    /** Lets the principal play the role in the team and saves the team. */
    void addRolePrincipalMap(Role role, WTPrincipal principal, ContainerTeam team) throws WTException;
}
