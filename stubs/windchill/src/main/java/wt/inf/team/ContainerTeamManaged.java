// Stand-in for the Windchill host class wt.inf.team.ContainerTeamManaged.
package wt.inf.team;

import wt.inf.container.WTContained;

/** A container whose members are given by a team. */
public interface ContainerTeamManaged extends WTContained {
}
