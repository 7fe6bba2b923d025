/*
 * Stores links between a Windchill container, which acts as the project area, and external OSLC
 * service providers as OslcProjectAssociation rows. Reads convert each row into a
 * ProjectAreaAssociation that carries a ServiceProvider (about URI, title, one details URI) and
 * uses the row's short obid as its identifier. That same short obid form is what
 * deleteAssociations matches against and passes to delete. Adding and deleting first require
 * container admin rights through ContainerPermissions. Every database call uses a new
 * OslcProjectAssociationDbOperation.
 */
package com.dorlenex.oslc.app.wc.server.process;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.app.wc.server.common.util.ContainerPermissions;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.process.db.OslcProjectAssociation;
import com.dorlenex.oslc.app.wc.server.process.db.OslcProjectAssociationDbOperation;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStore;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStoreException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

import wt.fc.ObjectReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContainer;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class WindchillProjectAreaAssociationStore extends ProjectAreaAssociationStore {


  @Override
  public Collection<ProjectAreaAssociation> getAssociations(String projectAreaId) throws ProjectAreaAssociationStoreException {
    // Reading needs no admin check, unlike adding and deleting.
    WTContainer container = WindchillObjectUtils.getContainer(projectAreaId);
    List<ProjectAreaAssociation> projectAreaAssociations = new ArrayList<>();
    new OslcProjectAssociationDbOperation().getAssociationsFromContainer(container)
        .forEach(pa -> projectAreaAssociations.add(convertOslcProjectAssociation(pa)));
    return projectAreaAssociations;
  }

  private ProjectAreaAssociation convertOslcProjectAssociation(OslcProjectAssociation oslcProjectAssociation) {
    ProjectAreaAssociation projectAreaAssociation = new ProjectAreaAssociation();

    projectAreaAssociation.setLinkType(oslcProjectAssociation.getAssociationType());
    // The identifier is the row's short obid, the same form deleteAssociations compares and
    // deletes by.
    projectAreaAssociation.setIdentifier(ObIdUtils.getShortObid(oslcProjectAssociation));

    ServiceProvider serviceProvider = new ServiceProvider();
    // The stored service provider URL and details URL are parsed with URI.create, so a malformed
    // stored value makes it throw IllegalArgumentException.
    serviceProvider.setAbout(URI.create(oslcProjectAssociation.getServiceProviderUrl()));
    serviceProvider.setTitle(oslcProjectAssociation.getServiceProviderName());
    // Only one details URI is kept, matching the single details URL stored per row.
    serviceProvider.setDetails(new URI[] {URI.create(oslcProjectAssociation.getDetailsUrl())});
    projectAreaAssociation.setServiceProvider(serviceProvider);
    return projectAreaAssociation;
  }

  private OslcProjectAssociation convertProjectAreaAssociation(ProjectAreaAssociation projectAssociation, WTContainer container)
      throws ProjectAreaAssociationStoreException {
    try {
      OslcProjectAssociation oslcProjectAssociation = new OslcProjectAssociation();
      oslcProjectAssociation.setAssociationType(projectAssociation.getLinkType());
      // The provider's about URI is stored as its string form.
      oslcProjectAssociation.setServiceProviderUrl(projectAssociation.getServiceProvider().getAbout().toString());

      // Limit the stored title length
      String trimmedString = new OslcProjectAssociationDbOperation().truncateStringValue(projectAssociation.getServiceProvider().getTitle(), 3000);
      oslcProjectAssociation.setServiceProviderName(trimmedString);

      // Only the first details URI is stored; any further entries are dropped.
      oslcProjectAssociation.setDetailsUrl(projectAssociation.getServiceProvider().getDetails()[0].toString());
      // The details label reuses the provider name, already truncated, rather than a separate
      // value.
      oslcProjectAssociation.setDetailsLabel(oslcProjectAssociation.getServiceProviderName());
      // Ties the row to the container, which is what getAssociationsFromContainer later queries
      // by.
      oslcProjectAssociation.setContainer(container);
      return oslcProjectAssociation;
    } catch (WTPropertyVetoException | WTException e) {
      throw new ProjectAreaAssociationStoreException("Could not save the association.", e);
    }
  }

  @Override
  public Collection<ProjectAreaAssociation> addAssociations(String projectAreaId, Collection<ProjectAreaAssociation> associations)
      throws ProjectAreaAssociationStoreException {
    WTContainer container = WindchillObjectUtils.getContainer(projectAreaId);
    // The permission check runs before any conversion or write, so a caller without admin rights
    // causes no changes.
    ContainerPermissions.checkContainerAdmin(container);

    // All associations are converted before anything is stored, so a conversion failure throws
    // before the single store call.
    WTCollection oslcAssociations = new WTArrayList();
    for (ProjectAreaAssociation association : associations) {
      OslcProjectAssociation projectAreaAssociation = convertProjectAreaAssociation(association, container);
      oslcAssociations.add(projectAreaAssociation);
    }
    Collection<ProjectAreaAssociation> projectAssociations = new ArrayList<>();
    try {
      // Each element returned by store is treated as an ObjectReference to a stored
      // OslcProjectAssociation and converted back, so the result carries the identifiers of the
      // new rows.
      WTCollection created = new OslcProjectAssociationDbOperation().store(oslcAssociations);
      for (Object o : created) {
        projectAssociations.add(convertOslcProjectAssociation((OslcProjectAssociation) ((ObjectReference) o).getObject()));
      }
    } catch (WTException e) {
      throw new ProjectAreaAssociationStoreException("Could not save the associations.", e);
    }

    return projectAssociations;
  }

  @Override
  public Collection<ProjectAreaAssociation> deleteAssociations(String projectAreaId, Collection<String> associationIds)
      throws ProjectAreaAssociationStoreException {
    WTContainer container = WindchillObjectUtils.getContainer(projectAreaId);
    ContainerPermissions.checkContainerAdmin(container);

    // Only ids of this container's associations are collected, so an id from another container, or
    // an unknown id, is skipped without error.
    Set<String> containerAssociationIds = new HashSet<>();
    new OslcProjectAssociationDbOperation().getAssociationsFromContainer(container)
        .forEach(pa -> containerAssociationIds.add(ObIdUtils.getShortObid(pa)));

    for (String associationId : associationIds) {
      if (!containerAssociationIds.contains(associationId)) {
        continue;
      }
      try {
        // Each id is deleted in its own call, so an exception ends the loop after the earlier ids
        // have already been deleted.
        new OslcProjectAssociationDbOperation().delete(associationId);
      } catch (WTException e) {
        throw new ProjectAreaAssociationStoreException("Could not delete the association.", e);
      }
    }

    return Collections.emptyList();
  }

  @Override
  public Set<String> getAssociatedProjects() throws ProjectAreaAssociationStoreException {
    try {
      // Containers are reduced to short obids in a Set, so a container that has several
      // associations appears once.
      return new OslcProjectAssociationDbOperation().getAllAssociatedContainers().stream()
          .map(ObIdUtils::getShortObid).collect(Collectors.toSet());
    } catch (WTException e) {
      throw new ProjectAreaAssociationStoreException("Could not get the associated products.", e);
    }
  }

}
