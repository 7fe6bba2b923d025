/*
 * Bundles the functional user with the project areas exposed to it, and derives narrower contexts
 * for the same user.
 */
package com.dorlenex.oslc.server.trs.internal;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.core.model.Person;

import java.util.Collection;
import java.util.Set;

public class TrsContext {

  private final Collection<ProjectArea> exposedProjectAreas;
  private final Person functionalUser;

  public TrsContext(Person functionalUser, Collection<ProjectArea> exposedProjectAreas) {
    this.exposedProjectAreas = exposedProjectAreas;
    this.functionalUser = functionalUser;
  }

  public Collection<ProjectArea> getExposedProjectAreas() {
    return exposedProjectAreas;
  }

  public Person getFunctionalUser() {
    return functionalUser;
  }

  /**
   * A context of the same functional user whose project areas are narrowed to those of the given identifiers.
   */
  public TrsContext newInstanceWith(Set<String> projectAreaIds) {
    // Keeps the areas whose identifier is in the set, in their original order; unknown ids are
    // ignored and an empty set gives an empty, unmodifiable list.
    return new TrsContext(functionalUser, exposedProjectAreas.stream().filter(projectArea -> projectAreaIds.contains(projectArea.getIdentifier())).toList());
  }

}
