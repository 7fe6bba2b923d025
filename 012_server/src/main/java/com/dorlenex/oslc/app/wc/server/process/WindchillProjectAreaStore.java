/*
 * Lists Windchill containers as ProjectArea objects, split by whether a given user is a member.
 * Both public methods go through getProjects: a true flag keeps the containers where the user is a
 * member, and a false flag keeps those where the user is not. For the same user each container
 * therefore lands in exactly one of the two results. Each ProjectArea is loaded through
 * GetProjectArea and then given a short obid identifier.
 */
package com.dorlenex.oslc.app.wc.server.process;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.app.wc.server.common.util.ContainerPermissions;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.core.db.WTContainerDbOperation;
import com.dorlenex.oslc.app.wc.server.core.db.WTUserDbOperation;
import com.dorlenex.oslc.app.wc.server.process.command.GetProjectArea;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.oslc.server.process.ProjectAreaStoreException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wt.inf.container.WTContainer;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.util.WTException;

public class WindchillProjectAreaStore extends ProjectAreaStore {

  @Override
  public Collection<ProjectArea> getAccessibleProjectAreas(String userIdentifier) throws ProjectAreaStoreException {
    return getProjects(userIdentifier, true);
  }

  @Override
  public Collection<ProjectArea> getRestrictedProjectAreas(String userIdentifier) throws ProjectAreaStoreException {
    return getProjects(userIdentifier, false);
  }

  private Collection<ProjectArea> getProjects(String userIdentifier, boolean access) throws ProjectAreaStoreException {
    Collection<ProjectArea> projects = new ArrayList<>();
    try {
      // The user is resolved once and the membership check runs against every container returned
      // by getAllContainers.
      WTUser user = new WTUserDbOperation().getFromIdentifier(userIdentifier);
      List<WTContainer> containers = WTContainerDbOperation.getAllContainers();
      for (WTContainer container : containers) {
        // Compares membership with the flag, so one loop serves both the accessible and the
        // restricted listings.
        if (ContainerPermissions.isContainerMember(container, WTPrincipalReference.newWTPrincipalReference(user)) == access) {
          projects.add(createProjectArea(container));
        }
      }
    } catch (WTException e) {
      throw new ProjectAreaStoreException("Unable to get projects", e);
    }
    return projects;
  }

  private ProjectArea createProjectArea(WTContainer container) {
    // GetProjectArea is given the container's ufid, but the identifier set on the result is the
    // short obid derived from that same ufid.
    String identifier = ObIdUtils.getUfid(container);
    ProjectArea projectArea = new GetProjectArea(identifier).call();
    projectArea.setIdentifier(ObIdUtils.getShortObid(identifier));
    return projectArea;
  }
}
