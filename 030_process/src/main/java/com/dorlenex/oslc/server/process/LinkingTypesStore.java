/*
 * Turns the values of the core resource, link and association type enums into server model
 * objects, either all values or only the subset the enum reports as supported. One process-wide
 * store is shared through getInstance and setInstance, and a subclass installed with setInstance
 * can override any of these methods. Without one, getInstance builds this default the first time
 * it is asked. Nothing is cached, so each call builds new objects. The default bodies shown here
 * never raise the declared LinkingTypesStoreException.
 */
package com.dorlenex.oslc.server.process;

import com.dorlenex.oslc.server.process.model.AssociationType;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.model.ResourceType;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkingTypesStore {

  private static final Logger LOGGER = LoggerFactory.getLogger(LinkingTypesStore.class);

  /**
   * Shared by all callers. It is read and written only inside the synchronized static methods, so
   * each thread sees the latest store set.
   */
  private static LinkingTypesStore instance;

  /**
   * Gets the Linking Types Store to use. Defaults to {@link LinkingTypesStore#LinkingTypesStore()}
   */
  public static synchronized LinkingTypesStore getInstance() {
    // Lazy creation also happens after setInstance(null), which brings the default store back on
    // the next call.
    if (instance == null) {
      instance = new LinkingTypesStore();
      LOGGER.debug("Using a default LinkingTypes Store containing only the standard types.");
    }
    return instance;
  }

  public static synchronized void setInstance(LinkingTypesStore store) {
    instance = store;
  }

  public Collection<ResourceType> getResourceTypes() throws LinkingTypesStoreException {
    // Stream.toList returns an unmodifiable list, so callers cannot add or remove entries.
    return Arrays.stream(com.dorlenex.oslc.core.process.model.ResourceType.values())
        .map(ResourceType::new)
        .toList();
  }

  public Collection<ResourceType> getSupportedResourceTypes() throws LinkingTypesStoreException {
    return com.dorlenex.oslc.core.process.model.ResourceType.supportedValues().stream()
        .map(ResourceType::new)
        .toList();
  }

  /**
   * Searches all resource types, not only the supported ones, and returns the first whose about
   * URI equals the given one. If none matches, the result is empty.
   */
  public Optional<ResourceType> getResourceType(URI resourceTypeURI) throws LinkingTypesStoreException {
    return getResourceTypes().stream()
        .filter(resourceType -> resourceType.getAbout().equals(resourceTypeURI))
        .findFirst();
  }

  public Collection<LinkType> getLinkTypes() throws LinkingTypesStoreException {
    return Arrays.stream(com.dorlenex.oslc.core.process.model.LinkType.values())
        .map(LinkType::new)
        .toList();
  }

  public Collection<LinkType> getSupportedLinkTypes() throws LinkingTypesStoreException {
    return com.dorlenex.oslc.core.process.model.LinkType.supportedValues().stream()
        .map(LinkType::new)
        .toList();
  }

  /**
   * A link type matches an enum entry only when its property definition, source range and target
   * range are all equal. Objects.equals treats two nulls as equal. The first matching entry
   * decides the answer.
   */
  public boolean isUserSelectable(LinkType linkType) throws LinkingTypesStoreException {
    for (com.dorlenex.oslc.core.process.model.LinkType enumLinkType : com.dorlenex.oslc.core.process.model.LinkType.values()) {
      if (Objects.equals(linkType.getPropertyDefinition(), enumLinkType.getPropertyDefinition())
          && Objects.equals(linkType.getSourceRange(), enumLinkType.getSourceRange())
          && Objects.equals(linkType.getTargetRange(), enumLinkType.getTargetRange())) {
        return enumLinkType.isUserSelectable();
      }
    }
    // A link type that matches no enum entry is treated as selectable by the user.
    return true;
  }
  
  public boolean isNonStorableLink(URI linkType) throws LinkingTypesStoreException {
	  return com.dorlenex.oslc.core.process.model.LinkType.isNonStorableLink(linkType);
  }

  /**
   * Unlike the stream-based getters, this returns a mutable ArrayList built in enum order.
   */
  public Collection<AssociationType> getAssociationTypes() throws LinkingTypesStoreException {
    Collection<AssociationType> associationTypes = new ArrayList<>();
    for (com.dorlenex.oslc.core.process.model.AssociationType oslcAssociationType : com.dorlenex.oslc.core.process.model.AssociationType.values()) {
      AssociationType associationType = new AssociationType(oslcAssociationType);
      associationTypes.add(associationType);
    }
    return associationTypes;
  }

  public Collection<AssociationType> getSupportedAssociationTypes() throws LinkingTypesStoreException {
    Collection<AssociationType> supportedAssociationTypes = new ArrayList<>();
    for (com.dorlenex.oslc.core.process.model.AssociationType oslcAssociationType : com.dorlenex.oslc.core.process.model.AssociationType.supportedValues()) {
      AssociationType associationType = new AssociationType(oslcAssociationType);
      supportedAssociationTypes.add(associationType);
    }
    return supportedAssociationTypes;
  }

}
