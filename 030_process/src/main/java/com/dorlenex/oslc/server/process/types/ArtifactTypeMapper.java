package com.dorlenex.oslc.server.process.types;

import com.dorlenex.oslc.core.process.model.Usage;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.core.util.Threads;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.core.DisposeManager;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.process.LinkingTypesStore;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.internal.types.ArtifactTypePolicies;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.model.ResourceType;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore.ArtifactTypeMappingValue;
import com.dorlenex.oslc.server.process.types.model.ArtifactType;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMappings;
import com.dorlenex.oslc.server.process.types.model.DialogsPolicy;
import com.dorlenex.oslc.server.process.types.model.IncomingLinkingPolicy;
import com.dorlenex.oslc.server.process.types.model.LinkTypePolicy;
import com.dorlenex.oslc.server.process.types.model.OutgoingLinkingPolicy;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.MediaType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Business logic to manage the mapping between artifact types and resource types.
 */
public class ArtifactTypeMapper {

  private static final Logger LOGGER = LoggerFactory.getLogger(ArtifactTypeMapper.class);

  private static final MediaType SERIALIZATION_MEDIA_TYPE = OslcMediaType.APPLICATION_JSON_TYPE;

  /**
   * Used as usages, this one-element array means the usages were cleared on purpose, unlike an
   * empty array, which means not customized.
   */
  @SuppressWarnings("squid:S1192")
  private static final Link[] NIL_USAGE = {new Link(URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil"))};

  private static final List<Consumer<ResourceTypeChange>> RESOURCE_TYPE_CHANGE_ACTIONS = new ArrayList<>();
  static {
    // Registered listeners are cleared when the DisposeManager disposes.
    synchronized (RESOURCE_TYPE_CHANGE_ACTIONS) {
      // clear the listeners to avoid memory leaks
      DisposeManager.getInstance().add(RESOURCE_TYPE_CHANGE_ACTIONS::clear);
    }
  }

  public static void onResourceTypeChange(Consumer<ResourceTypeChange> action) {
    synchronized (RESOURCE_TYPE_CHANGE_ACTIONS) {
      // Duplicates are allowed, so an action added twice runs twice; removal drops one occurrence.
      RESOURCE_TYPE_CHANGE_ACTIONS.add(action);
    }
  }

  public static void offResourceTypeChange(Consumer<ResourceTypeChange> action) {
    synchronized (RESOURCE_TYPE_CHANGE_ACTIONS) {
      RESOURCE_TYPE_CHANGE_ACTIONS.remove(action);
    }
  }

  /**
   * Parses the policies JSON written by serialize(); IOException is wrapped.
   */
  private static ArtifactTypeMapping deserialize(String mappingValue) throws ArtifactTypeMappingStoreException {
    try {
      InputStream is = new ByteArrayInputStream(mappingValue.getBytes(StandardCharsets.UTF_8.name()));
      return OslcStreams.toEntity(ArtifactTypeMapping.class, is, SERIALIZATION_MEDIA_TYPE);
    } catch (IOException e) {
      throw new ArtifactTypeMappingStoreException("Could not deserialize stored artifact type mapping", e);
    }
  }

  private static void cleanLabels(DialogsPolicy policy) {
    for (Link usage : policy.getUsages()) {
      usage.setLabel(null);
    }
  }

  private static void cleanLabels(LinkType linkType) {
    linkType.setTitle(null);
    linkType.setAbout(null);
    linkType.setBacklinkPropertyDefinition(null);
    linkType.setExtendedProperties(Collections.emptyMap());
    linkType.setLinkDirection(null);
    linkType.setSourceRange(null);
    linkType.setTargetRange(null);
  }

  /**
   * Mutates the given mapping: it clears artifact type, resource type, extended properties, labels
   * and every link type field except the property definition. Labels are recomputed by
   * applyLabels() on read, and link types are matched back by property definition only.
   */
  private static String serialize(ArtifactTypeMapping mapping) throws ArtifactTypeMappingStoreException {
    try {

      // clean up useless data, just to lighten the serialization
      mapping.setArtifactType(null);
      mapping.setResourceType(null);
      mapping.setExtendedProperties(Collections.emptyMap());

      // incoming
      if (mapping.getIncomingLinkingPolicy() != null) {
        mapping.getIncomingLinkingPolicy().setExtendedProperties(Collections.emptyMap());
        cleanLabels(mapping.getIncomingLinkingPolicy());
      }

      // outgoing
      if (mapping.getOutgoingLinkingPolicy() != null) {
        mapping.getOutgoingLinkingPolicy().setExtendedProperties(Collections.emptyMap());
        for (LinkTypePolicy linkTypePolicy : mapping.getOutgoingLinkingPolicy().getLinkTypePolicies()) {
          linkTypePolicy.setExtendedProperties(Collections.emptyMap());
          cleanLabels(linkTypePolicy);
          if (linkTypePolicy.getLinkType() != null) {
            cleanLabels(linkTypePolicy.getLinkType());
          }
        }
      }

      // serialize
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      OslcStreams.toStream(mapping, SERIALIZATION_MEDIA_TYPE).write(baos);
      return baos.toString(StandardCharsets.UTF_8.name());

    } catch (IOException e) {
      throw new ArtifactTypeMappingStoreException("Could not serialize the artifact type mapping", e);
    }
  }

  /**
   * A mapping with neither policy is stored as its resource type alone. Otherwise serialize()
   * strips the given mapping in place, so it is no longer a full mapping afterwards.
   */
  private static ArtifactTypeMappingValue mappingValue(ArtifactTypeMapping mapping) throws ArtifactTypeMappingStoreException {
    if (mapping.getIncomingLinkingPolicy() == null && mapping.getOutgoingLinkingPolicy() == null) {
      return new ArtifactTypeMappingValue(mapping.getResourceType());
    } else {
      // Java evaluates arguments left to right, so the resource type is read here before
      // serialize() nulls it on this same mapping. Swapping the arguments would store no resource
      // type.
      return new ArtifactTypeMappingValue(mapping.getResourceType(), serialize(mapping));
    }
  }

  private static String getLinkTypeLabel(URI linkType) {
    try {
      // An unknown link type URI makes getTitle throw IllegalArgumentException, and the URI text
      // is then used as label.
      return com.dorlenex.oslc.core.process.model.LinkType.getTitle(linkType, Locales.getLocales());
    } catch (IllegalArgumentException e) {
      return linkType.toString();
    }
  }

  private static String getUsageLabel(URI usageUri) {
    try {
      // Same fallback for usages unknown to Usage.
      Usage usage = Usage.forUsageUri(usageUri);
      return usage.getUsageLabel(Locales.getLocales());
    } catch (IllegalArgumentException e) {
      return usageUri.toString();
    }
  }

  private static String getResourceTypeLabel(URI resourceTypeUri) throws LinkingTypesStoreException {
    // Resource types unknown to the store are labeled with their URI text.
    return LinkingTypesStore.getInstance().getResourceType(resourceTypeUri).map(ResourceType::getTitle).orElse(resourceTypeUri.toString());
  }

  private static void applyLabels(ArtifactTypeMapping mapping) throws LinkingTypesStoreException {
    Optional<URI> resourceType = getResourceType(mapping);
    if (resourceType.isPresent()) {
      // Both policies are assumed non-null here. normalize() creates them whenever a resource type
      // is present, so this must run after normalize() or customize().
      mapping.getResourceType().setLabel(getResourceTypeLabel(resourceType.get()));
      // incoming
      Arrays.stream(mapping.getIncomingLinkingPolicy().getUsages())
        .forEach(usage -> usage.setLabel(getUsageLabel(usage.getValue())));
      // outgoing
      for (LinkTypePolicy policy : mapping.getOutgoingLinkingPolicy().getLinkTypePolicies()) {
        policy.getLinkType().setTitle(getLinkTypeLabel(policy.getLinkType().getPropertyDefinition()));
        Arrays.stream(policy.getUsages()).forEach(usage -> usage.setLabel(getUsageLabel(usage.getValue())));
      }
    } else {
      // incoming/outgoing policies shall have been cleanup up
    }
  }

  // copy the given source (custom) policy on top of the target (default) policy
  private static void customize(OutgoingLinkingPolicy target, OutgoingLinkingPolicy source) {
    Map<URI, LinkTypePolicy> customLinkTypePolicies = mapLinkTypePolicies(source.getLinkTypePolicies());
    if (!customLinkTypePolicies.isEmpty()) {
      for (LinkTypePolicy linkTypePolicy : target.getLinkTypePolicies()) {
        // Only link types already in the target are customized; custom entries for link types
        // outside it are skipped. Returning customPolicy leaves the map unchanged.
        customLinkTypePolicies.computeIfPresent(linkTypePolicy.getLinkType().getPropertyDefinition(), (uri, customPolicy) -> {
          // Link type usages are restricted to the default usage.
          customize(linkTypePolicy, customPolicy, Collections.singleton(Usage.DEFAULT));
          return customPolicy;
        });
      }
    }
  }

  // copy the given source policy (a custom one) on top of the target (the default one)
  private static void customize(IncomingLinkingPolicy target, IncomingLinkingPolicy source, URI resourceType) {

    // copy dialog name, but only if defined in custom policy (NOTE: still valid ?)
    if (Strings.nonEmpty(source.getDialogName())) {
      // The nil marker clears the default dialog name; a null or empty name keeps it.
      if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil".equals(source.getDialogName())) {
        target.setDialogName(null);
      } else {
        target.setDialogName(source.getDialogName());
      }
    }

    // copy exclusive, but only if defined in custom policy (NOTE: still valid ?)
    if (source.isDialogExclusive() != null) {
      target.setDialogExclusive(source.isDialogExclusive());
    }

    customize(target, source, getValidUsages(resourceType));
  }

  // customize the target (the default one) with the custom policies
  private static void customize(ArtifactTypeMapping target, ArtifactTypeMappingValue source) throws ArtifactTypeMappingStoreException {

    // copy resource type, but only if defined in custom policy
    if (source.getResourceType() != null) {
      // not set the resource type could have 2 meaning: not set OR no resource type (by design, once
      // defined you cannot undefine resource type and there is a special marker to know the default
      // have a resource type, so the reset to nil means no resource type
      if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil".equals(source.getResourceType().toString())) {
        // The nil marker means the custom mapping explicitly removes the default resource type;
        // normalize() then clears both policies.
        target.setResourceType(null);
      } else {
        target.setResourceType(new Link(source.getResourceType()));
      }
    }

    // normalize by cleaning up useless data, based on resource type
    Optional<URI> resourceType = normalize(target);

    // Policies are overlaid only after normalize() has rebuilt the target for the effective
    // resource type, so custom settings for usages or link types not valid for it are dropped.
    // When the custom resource type is the nil marker, the stored policies are ignored.
    if (Strings.nonEmpty(source.getLinkingPolicies()) && resourceType.isPresent()) {
      ArtifactTypeMapping storedMapping = deserialize(source.getLinkingPolicies());
      if (storedMapping.getIncomingLinkingPolicy() != null) {
        customize(target.getIncomingLinkingPolicy(), storedMapping.getIncomingLinkingPolicy(), resourceType.get());
      }
      if (storedMapping.getOutgoingLinkingPolicy() != null) {
        customize(target.getOutgoingLinkingPolicy(), storedMapping.getOutgoingLinkingPolicy());
      }
    }
  }

  private static Link[] retainValidUsages(Link[] usages, Collection<Usage> validUsages) {
    // The result follows the order of validUsages, not of the given array, and holds new links, so
    // labels are dropped. Example: usages [B, X] with valid usages [A, B, DEFAULT] gives [B].
    return validUsages.stream().map(u -> new Link(u.getUsage())).filter(Arrays.asList(usages)::contains).toArray(Link[]::new);
  }

  private static void customize(DialogsPolicy target, DialogsPolicy source, Collection<Usage> validUsages) {

    // copy creation dialog disabled, but only if defined in custom policy
    if (source.isCreationDialogDisabled() != null) {
      target.setCreationDialogDisabled(source.isCreationDialogDisabled());
    }

    // copy selection dialog disabled, but only if defined in custom policy
    if (source.isSelectionDialogDisabled() != null) {
      target.setSelectionDialogDisabled(source.isSelectionDialogDisabled());
    }

    // copy usages, but only if defined in custom policy
    if (source.getUsages().length > 0) {
      // The marker means the usages were cleared on purpose. An empty source array means not
      // customized and keeps the target usages.
      if (Arrays.equals(source.getUsages(), NIL_USAGE)) {
        target.setUsages(null);
      } else {
        // ensures that the source usages is a sub-set of the target
        target.setUsages(retainValidUsages(source.getUsages(), validUsages));
      }
    }
  }

  // a link type without a direction
  private static LinkTypePolicy toLinkTypePolicy(com.dorlenex.oslc.core.process.model.LinkType linkType) {
    // Only property definition and target range are copied; dialog settings stay unset until a
    // given policy is applied.
    LinkTypePolicy policy = new LinkTypePolicy();
    LinkType linkTypeShape = new LinkType();
    linkTypeShape.setPropertyDefinition(linkType.getPropertyDefinition());
    linkTypeShape.setTargetRange(linkType.getTargetRange());
    policy.setLinkType(linkTypeShape);
    return policy;
  }

  private static Collection<com.dorlenex.oslc.core.process.model.LinkType> getValidLinkTypes(URI resourceType) {
    // note: outgoing link types, so the resource type shall be the source range
    return com.dorlenex.oslc.core.process.model.LinkType.forSourceRange(resourceType);
  }

  private static Map<URI, LinkTypePolicy> mapLinkTypePolicies(LinkTypePolicy[] policies) {
    // Keyed by link type property definition. Collectors.toMap throws IllegalStateException when
    // two policies share one, and every policy needs a link type.
    return Arrays.stream(policies).collect(Collectors.toMap(p -> p.getLinkType().getPropertyDefinition(), Function.identity()));
  }

  private static OutgoingLinkingPolicy normalize(OutgoingLinkingPolicy policy, URI resourceType) {

    Map<URI, LinkTypePolicy> givenLinkTypePolicies;
    if (policy == null) {
      policy = new OutgoingLinkingPolicy();
      givenLinkTypePolicies = Collections.emptyMap();
    } else {
      // The given entries are captured before the array is cleared and rebuilt below.
      givenLinkTypePolicies = mapLinkTypePolicies(policy.getLinkTypePolicies());
      policy.setLinkTypePolicies(null);
    }

    Collection<com.dorlenex.oslc.core.process.model.LinkType> validLinkTypes = getValidLinkTypes(resourceType);

    // if empty, clear all link types
    if (validLinkTypes.isEmpty()) {
      // No valid link type for this resource type, so the policy is returned with its link types
      // cleared.
      return policy;
    }

    // add the valid ones, preserving the given dialogs configuration
    for (com.dorlenex.oslc.core.process.model.LinkType linkType : validLinkTypes) {
      // The resulting list follows the order of the valid link types; given policies for link
      // types that are no longer valid are dropped.
      LinkTypePolicy validLinkTypePolicy = toLinkTypePolicy(linkType);
      if (givenLinkTypePolicies.containsKey(linkType.getPropertyDefinition())) {
        // restore the given policy
        customize(validLinkTypePolicy, givenLinkTypePolicies.get(linkType.getPropertyDefinition()), Collections.singleton(Usage.DEFAULT));
      }
      policy.addLinkTypePolicy(validLinkTypePolicy);
    }

    return policy;
  }

  private static Collection<Usage> getValidUsages(URI resourceType) {
    Collection<Usage> validUsages = Usage.forResourceType(resourceType);
    // Usage.forResourceType must return a modifiable collection, or this add throws
    // UnsupportedOperationException.
    validUsages.add(Usage.DEFAULT); // represents no special usage
    return validUsages;
  }

  private static IncomingLinkingPolicy normalize(IncomingLinkingPolicy policy, URI resourceType) {
    if (policy == null) {
      policy = new IncomingLinkingPolicy();
    } else {
      // cleanup usages statement based on the resource type
      policy.setUsages(retainValidUsages(policy.getUsages(), getValidUsages(resourceType)));
    }
    return policy;
  }

  private static Optional<URI> getResourceType(ArtifactTypeMapping mapping) {
    if (ArtifactTypePolicies.isResourceTypeSetOn(mapping)) {
      return Optional.ofNullable(mapping.getResourceType().getValue());
    } else {
      return Optional.empty();
    }
  }

  private static Optional<URI> normalize(ArtifactTypeMapping mapping) {
    Optional<URI> resourceType = getResourceType(mapping);
    // if no (valid) resource type, then all policies shall be empty
    if (resourceType.isEmpty()) {
      // Without a resource type both policies are dropped; later steps rely on this to skip policy
      // work.
      mapping.setIncomingLinkingPolicy(null);
      mapping.setOutgoingLinkingPolicy(null);
    } else {
      mapping.setIncomingLinkingPolicy(normalize(mapping.getIncomingLinkingPolicy(), resourceType.get()));
      mapping.setOutgoingLinkingPolicy(normalize(mapping.getOutgoingLinkingPolicy(), resourceType.get()));
    }
    return resourceType;
  }

  /**
   * Gets the mapping for the given artifact type, combining default and customized mappings.
   * 
   * @param containerId the container id
   * @param artifactType the URI that identify the artifact type
   * @return the description of the mapping
   * @throws ArtifactTypeMappingStoreException could not read the configuration from the store
   * @throws LinkingTypesStoreException could not read the available link and resource types
   */
  public static ArtifactTypeMapping getArtifactTypeMapping(String containerId, String artifactType)
      throws ArtifactTypeMappingStoreException, LinkingTypesStoreException {
    ArtifactTypeMappingStore store = ArtifactTypeMappingStore.getInstance();
    ArtifactTypeMapping defaultMapping = store.getDefaultArtifactTypeMapping(containerId, artifactType);
    Optional<ArtifactTypeMappingValue> customMapping = store.getCustomArtifactTypeMapping(containerId, artifactType);
    if (customMapping.isPresent()) {
      // The default mapping object itself is modified and returned.
      customize(defaultMapping, customMapping.get());
    } else {
      // cleanup of dependent policies based on the default mapping
      normalize(defaultMapping);
    }
    // Labels are set last, after policies are rebuilt for the final resource type.
    applyLabels(defaultMapping);
    return defaultMapping;
  }

  /**
   * Gets the mapping for the given artifact types, combining default and customized mappings.
   * 
   * @param containerId the container id
   * @return a collection of the mapping descriptions
   * @throws ArtifactTypeMappingStoreException could not read the configuration from the store
   * @throws LinkingTypesStoreException could not read the available link and resource types
   */
  public static Collection<ArtifactTypeMapping> getArtifactTypeMappings(String containerId) throws ArtifactTypeMappingStoreException, LinkingTypesStoreException {
    ArtifactTypeMappingStore store = ArtifactTypeMappingStore.getInstance();
    Collection<ArtifactTypeMapping> defaultMappings = store.getDefaultArtifactTypeMappings(containerId);
    if (defaultMappings.isEmpty()) {
      // Returned as is, without querying custom mappings.
      return defaultMappings; // no point retrieving custom mapping
    }
    Map<String, ArtifactTypeMappingValue> customMappings = store.getCustomArtifactTypeMappings(containerId);
    for (ArtifactTypeMapping defaultMapping : defaultMappings) {
      // Custom mappings are keyed by artifact type identifier.
      ArtifactTypeMappingValue customMapping = customMappings.get(defaultMapping.getArtifactType().getIdentifier());
      if (customMapping == null) {
        // cleanup of dependent policies based on the default mapping
        normalize(defaultMapping);
      } else {
        customize(defaultMapping, customMapping);
      }
      applyLabels(defaultMapping);
    }
    return defaultMappings;
  }

  /**
   * Removes the customized mapping for the given artifact type.
   * 
   * @param containerId the container id
   * @param artifactTypeId the URI that identify the artifact type
   * @throws ArtifactTypeMappingStoreException could not remove the stored mapping
   */
  public static void removeCustomArtifactTypeMapping(String containerId, String artifactTypeId) throws ArtifactTypeMappingStoreException {
    ArtifactTypeMappingStore store = ArtifactTypeMappingStore.getInstance();
    ArtifactTypeMapping defaultMapping = store.getDefaultArtifactTypeMapping(containerId, artifactTypeId);
    Optional<ArtifactTypeMappingValue> customMapping = store.getCustomArtifactTypeMapping(containerId, artifactTypeId);
    
    if (customMapping.isPresent()) {
      // Both resource types are read before the removal, since the custom value is gone
      // afterwards.
      URI newResourceType = getResourceType(defaultMapping).orElse(null);
      URI oldResourceType = customMapping.get().getResourceType();
      store.removeCustomArtifactTypeMapping(containerId, artifactTypeId);
      notifyResourceTypeChangeIfApplies(containerId, defaultMapping.getArtifactType(), oldResourceType, newResourceType);
    }
  }

  /**
   * Removes all the customized mappings.
   * 
   * @param containerId the container id
   * @throws ArtifactTypeMappingStoreException could not remove the stored mappings
   */
  public static void removeCustomArtifactTypeMappings(String containerId) throws ArtifactTypeMappingStoreException {
    ArtifactTypeMappingStore store = ArtifactTypeMappingStore.getInstance();
    Collection<ArtifactTypeMapping> defaultMappings = store.getDefaultArtifactTypeMappings(containerId);
    // Read before removeCustomArtifactTypeMappings, so the old resource types can still be
    // compared once the store is cleared.
    Map<String, ArtifactTypeMappingValue> customMappings = store.getCustomArtifactTypeMappings(containerId);
    store.removeCustomArtifactTypeMappings(containerId);
    
    for (ArtifactTypeMapping defaultMapping : defaultMappings) {
      ArtifactTypeMappingValue customMapping = customMappings.get(defaultMapping.getArtifactType().getIdentifier());
      if (customMapping != null) {
        URI oldResourceType = customMapping.getResourceType();
        URI newResourceType = getResourceType(defaultMapping).orElse(null);
        notifyResourceTypeChangeIfApplies(containerId, defaultMapping.getArtifactType(), oldResourceType, newResourceType);
      }
    }
  }

    /**
   * Review the type policy against the expected default.
   * 
   * @param customPolicy the custom policy
   * @param defaultPolicy the default policy
   * @return true if the custom policy equals the default one
   */
  private static boolean isDialogsPolicyEqual(DialogsPolicy customPolicy, DialogsPolicy defaultPolicy) {
    // This is not a pure check. Fields equal to the default are nulled on the custom policy, so
    // only differences get stored. An empty usage list that differs from the default becomes
    // NIL_USAGE, because an empty list read back means "not customized" and would restore the
    // default usages.
    boolean equal = true;

    // remove if the same as default, and announce that there are differences otherwise
    if (Objects.equals(customPolicy.isCreationDialogDisabled(), defaultPolicy.isCreationDialogDisabled())) {
      customPolicy.setCreationDialogDisabled(null);
    } else {
      equal = false;
    }

    // remove if the same as default, and announce that there are differences otherwise
    if (Objects.equals(customPolicy.isSelectionDialogDisabled(), defaultPolicy.isSelectionDialogDisabled())) {
      customPolicy.setSelectionDialogDisabled(null);
    } else {
      equal = false;
    }

    // remove if the same as default and announce differences if otherwise
    if (Arrays.equals(customPolicy.getUsages(), defaultPolicy.getUsages())) {
      customPolicy.setUsages(null);
    } else {
      // no usage is described by a marker
      if (customPolicy.getUsages().length == 0) {
        customPolicy.setUsages(NIL_USAGE);
      }
      equal = false;
    }

    return equal;
  }

  private static Optional<IncomingLinkingPolicy> cleanup(IncomingLinkingPolicy customIncomingPolicy, IncomingLinkingPolicy defaultIncomingPolicy) {

    boolean equal = true;

    // don't store dialog name if the same as the default
    if (Objects.equals(customIncomingPolicy.getDialogName(), defaultIncomingPolicy.getDialogName())) {
      customIncomingPolicy.setDialogName(null);
    } else {
      // no dialog name is described by a marker
      if (Strings.isEmpty(customIncomingPolicy.getDialogName())) {
        // An empty name read back means "not customized", so an explicitly cleared name is stored
        // as the nil marker.
        customIncomingPolicy.setDialogName("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil");
      }
      equal = false;
    }

    // don't store dialog exclusive flag if the same as the default
    if (Objects.equals(customIncomingPolicy.isDialogExclusive(), defaultIncomingPolicy.isDialogExclusive())) {
      customIncomingPolicy.setDialogExclusive(null);
    } else {
      equal = false;
    }

    // cleanup on base of the type policy
    if (!isDialogsPolicyEqual(customIncomingPolicy, defaultIncomingPolicy)) {
      equal = false;
    }

    return equal ? Optional.empty() : Optional.of(customIncomingPolicy);
  }

  private static Optional<OutgoingLinkingPolicy> cleanup(OutgoingLinkingPolicy customPolicy, OutgoingLinkingPolicy defaultPolicy) {

    // if no link type is defined, then drop the custom mapping
    if (customPolicy.getLinkTypePolicies().length == 0) {
      // With no link type at all, nothing outgoing is stored; reading back rebuilds the default
      // link types.
      return Optional.empty();
    }

    // if there are no link type defined in the default, then we can't do any cleanup
    if (defaultPolicy.getLinkTypePolicies().length == 0) {
      return Optional.of(customPolicy);
    }


    Map<URI, LinkTypePolicy> defaultLinkTypePolicies = mapLinkTypePolicies(defaultPolicy.getLinkTypePolicies());
    List<LinkTypePolicy> customLinkTypePolicies = new ArrayList<>(Arrays.asList(customPolicy.getLinkTypePolicies()));
    Iterator<LinkTypePolicy> iterator = customLinkTypePolicies.iterator();
    while (iterator.hasNext()) {
      LinkTypePolicy customLinkTypePolicy = iterator.next();
      LinkTypePolicy defaultLinkTypePolicy = defaultLinkTypePolicies.get(customLinkTypePolicy.getLinkType().getPropertyDefinition());

      // nothing to do for this link type if equal to default
      if (defaultLinkTypePolicy != null && isDialogsPolicyEqual(customLinkTypePolicy, defaultLinkTypePolicy)) {
        // A link type unknown to the default is always kept. isDialogsPolicyEqual runs only for
        // known link types and strips their default-equal fields even when the entry is kept.
        iterator.remove();
      }
    }

    if (customLinkTypePolicies.isEmpty()) {
      return Optional.empty();
    }

    // apply changes on the custom
    customPolicy.setLinkTypePolicies(customLinkTypePolicies.toArray(LinkTypePolicy[]::new));
    return Optional.of(customPolicy);
  }

  // cleanup the mapping
  private static Optional<ArtifactTypeMapping> cleanup(ArtifactTypeMapping mapping, ArtifactTypeMapping defaultMapping) {
    boolean equal = true;

    // don't store resource type if the same as the default
    if (Objects.equals(mapping.getResourceType(), defaultMapping.getResourceType())) {
      if (getResourceType(defaultMapping).isEmpty()) {
        // Nothing is stored in this case, and the policy cleanup below is skipped, because both
        // policies were cleared by normalize().
        return Optional.empty(); // nothing to store if both resource types are invalid
      }
      // A stored value without a resource type means the default one applies, so an equal resource
      // type is left out.
      mapping.setResourceType(null);
    } else {
      if (getResourceType(mapping).isEmpty()) {
        // no resource type is described by a marker (otherwise, the default would be used, which is not expected)
        mapping.setResourceType(new Link(URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil")));
        // Return before the policy cleanup: sanitize() already dropped both policies for a mapping
        // without a resource type, so only the nil marker gets stored.
        return Optional.of(mapping);
      } else if (getResourceType(defaultMapping).isEmpty()) {
        // When the default has no resource type, normalize() already cleared its policies, so
        // there is nothing to diff against and the whole custom mapping is kept.
        return Optional.of(mapping);
      }
      equal = false;
    }

    // cleanup incoming
    Optional<IncomingLinkingPolicy> incomingPolicy = cleanup(mapping.getIncomingLinkingPolicy(), defaultMapping.getIncomingLinkingPolicy());
    if (incomingPolicy.isEmpty()) {
      mapping.setIncomingLinkingPolicy(null);
    } else {
      equal = false;
    }

    // cleanup outgoing
    Optional<OutgoingLinkingPolicy> outgoingPolicy = cleanup(mapping.getOutgoingLinkingPolicy(), defaultMapping.getOutgoingLinkingPolicy());
    if (outgoingPolicy.isEmpty()) {
      mapping.setOutgoingLinkingPolicy(null);
    } else {
      equal = false;
    }

    return equal ? Optional.empty() : Optional.of(mapping);
  }

  private static void sanitizeDialogsPolicy(DialogsPolicy policy) {
    if (policy.isCreationDialogDisabled() == null) {
      // Unset flags count as false, so null and false compare equal in cleanup().
      policy.setCreationDialogDisabled(false);
    }
    if (policy.isSelectionDialogDisabled() == null) {
      policy.setSelectionDialogDisabled(false);
    }
  }

  private static void sanitize(OutgoingLinkingPolicy policy) {
    for (LinkTypePolicy linkTypePolicy : policy.getLinkTypePolicies()) {
      sanitizeDialogsPolicy(linkTypePolicy);
    }
  }

  private static void sanitize(IncomingLinkingPolicy policy) {
    if (policy.isDialogExclusive() == null) {
      // Same rule for the exclusive flag.
      policy.setDialogExclusive(false);
    }
    sanitizeDialogsPolicy(policy);
  }

  private static ArtifactTypeMapping sanitize(ArtifactTypeMapping mapping) {
    Optional<URI> resourceType = normalize(mapping);
    if (resourceType.isPresent()) {
      sanitize(mapping.getIncomingLinkingPolicy());
      sanitize(mapping.getOutgoingLinkingPolicy());
    }
    return mapping;
  }

  private static URI getResourceType(ArtifactTypeMappingValue mappingValue, ArtifactTypeMapping defaultMapping) {
    if (mappingValue == null || mappingValue.getResourceType() == null) {
      // No custom value, or one without resource type, falls back to the default; the nil marker
      // means none; otherwise the stored one applies.
      return getResourceType(defaultMapping).orElse(null);
    } else if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil".equals(mappingValue.getResourceType().toString())) {
      return null;
    } else {
      return mappingValue.getResourceType();
    }
  }

  /**
   * Sets the customized mapping.
   * 
   * @param containerId the container id
   * @param mapping the customized mapping to persist
   * @throws ArtifactTypeMappingStoreException could not persist the customized mapping
   */
  public static void setArtifactTypeMapping(String containerId, ArtifactTypeMapping mapping) throws ArtifactTypeMappingStoreException {
    ArtifactTypeMappingStore store = ArtifactTypeMappingStore.getInstance();
    ArtifactType artifactType = mapping.getArtifactType();
    String artifactId = artifactType.getIdentifier();
    ArtifactTypeMapping defaultMapping = store.getDefaultArtifactTypeMapping(containerId, artifactId);
    // Read before saving, since afterwards the store holds the new value. Old and new values are
    // compared to decide whether the audit and listeners are notified.
    URI oldResourceType = getResourceType(store.getCustomArtifactTypeMapping(containerId, artifactId).orElse(null), defaultMapping);
    
    // cleanup the incoming mapping
    Optional<ArtifactTypeMapping> cleanedMapping = cleanup(sanitize(mapping), sanitize(defaultMapping));
    URI newResourceType;
    if (cleanedMapping.isPresent()) { 
      ArtifactTypeMappingValue newStoredMapping = mappingValue(cleanedMapping.get());
      store.saveArtifactTypeMapping(containerId, artifactId, newStoredMapping);
      // A stored value without a resource type resolves to the default one; the nil marker
      // resolves to none.
      newResourceType = getResourceType(newStoredMapping, defaultMapping);
    } else {
      // nothing to store if everything is just like default mapping
      store.removeCustomArtifactTypeMapping(containerId, artifactId);
      newResourceType = getResourceType(defaultMapping).orElse(null);
    }

    notifyResourceTypeChangeIfApplies(containerId, artifactType, oldResourceType, newResourceType);
  }

  public static ArtifactTypeMappings previewImportingArtifactTypeMappings(String sourceContainerId, String targetContainerId, String targetContainerTitle) throws ArtifactTypeMappingStoreException, LinkingTypesStoreException {
    Collection<ArtifactTypeMapping> targetMappings = getArtifactTypeMappings(targetContainerId);
    Collection<ArtifactTypeMapping> sourceMappings = getArtifactTypeMappings(sourceContainerId);

    // TreeSets sort titles and merge equal titles.
    Set<String> missingArtifacts = new TreeSet<>();
    Set<String> identicalArtifacts = new TreeSet<>();
    Set<String> importedArtifacts = new TreeSet<>();
    
    // Only the target's artifact types are considered, matched by identifier; source types absent
    // from the target are ignored. Target mappings change in memory only, and nothing is saved
    // here.
    targetMappings.forEach((ArtifactTypeMapping mapping) -> {
      Optional<ArtifactTypeMapping> mappingToImport = sourceMappings.stream().filter(m -> m.getArtifactType().getIdentifier().equals(mapping.getArtifactType().getIdentifier())).findFirst();
      if (mappingToImport.isPresent()) {
        if (!areArtifactTypeMappingsEqual(mappingToImport.get(), mapping)) {
          // The policies are shared by reference with the source mapping objects.
          mapping.setResourceType(mappingToImport.get().getResourceType());
          mapping.setOutgoingLinkingPolicy(mappingToImport.get().getOutgoingLinkingPolicy());
          mapping.setIncomingLinkingPolicy(mappingToImport.get().getIncomingLinkingPolicy());
          
          importedArtifacts.add(mapping.getArtifactType().getTitle());
        } else {
          identicalArtifacts.add(mapping.getArtifactType().getTitle());
        }
      } else {
        missingArtifacts.add(mapping.getArtifactType().getTitle());
      }
    });
    
    ArtifactTypeMappings mappingsWrapper = new ArtifactTypeMappings();
    mappingsWrapper.setMappings(targetMappings);
    
    Feedback feedback = new Feedback();

    // Example: titles {"Req", "Bug"} join into "Bug</br> • Req" in the detail message.
    String dotSeparator = "</br> \u2022 ";
    
    if (!importedArtifacts.isEmpty()) {
      feedback.addSuccess(NLS.bind(Messages.getInstance().ArtifactTypeMappingServiceMapper_IMPORTED), NLS.bind(Messages.getInstance().ArtifactTypeMappingServiceMapper_IMPORT_DETAIL, String.join(dotSeparator, importedArtifacts)));
    }
    if (!identicalArtifacts.isEmpty()) {
      feedback.addWarning(NLS.bind(Messages.getInstance().ArtifactTypeMappingServiceMapper_IDENTICAL, targetContainerTitle), NLS.bind(Messages.getInstance().ArtifactTypeMappingServiceMapper_IMPORT_DETAIL, String.join(dotSeparator, identicalArtifacts)));
    }
    if (!missingArtifacts.isEmpty()) {
      feedback.addWarning(NLS.bind(Messages.getInstance().ArtifactTypeMappingServiceMapper_MISSING, targetContainerTitle), NLS.bind(Messages.getInstance().ArtifactTypeMappingServiceMapper_IMPORT_DETAIL, String.join(dotSeparator, missingArtifacts)));
    }
    
    mappingsWrapper.setFeedback(feedback);
    
    return mappingsWrapper;
  }

  private static void notifyResourceTypeChangeIfApplies(String containerId, ArtifactType artifact, URI oldResourceType, URI newResourceType) {
    // Two null resource types are equal, so nothing is notified then.
    if (!Objects.equals(oldResourceType, newResourceType)) {
      ResourceTypeChange change = new ResourceTypeChange(containerId, artifact, oldResourceType, newResourceType);
      
      // The audit entry is written synchronously, before any listener runs.
      AuditStore.getInstance().store(AuditEvents.artifactTypeChangedMapping(change));
      
      if (!RESOURCE_TYPE_CHANGE_ACTIONS.isEmpty()) {
        // notify asynchronously to avoid blocking this service
        Threads.getThreadFactory().newThread(() -> {
          // The lock is held while iterating, so on/off calls wait until all listeners ran. A
          // failing listener is logged and the others still run.
          synchronized (RESOURCE_TYPE_CHANGE_ACTIONS) {
            RESOURCE_TYPE_CHANGE_ACTIONS.forEach(consumer -> {
              try {
                consumer.accept(change);
              } catch (RuntimeException e) {
                LOGGER.error("ResourceTypeChange consumer failed", e);
              }
            });
          }
        }).start();
      }
    }
  }
  
  private static boolean areArtifactTypeMappingsEqual(ArtifactTypeMapping mapping, ArtifactTypeMapping otherMapping) {
    if (!Objects.equals(mapping.getResourceType(), otherMapping.getResourceType())) {
      return false;
    }
    
    // A policy present on only one side makes the mappings differ.
    if ((mapping.getIncomingLinkingPolicy() == null && otherMapping.getIncomingLinkingPolicy() != null) || (mapping.getIncomingLinkingPolicy() != null && otherMapping.getIncomingLinkingPolicy() == null)) {
      return false;
    }
    
    if ((mapping.getOutgoingLinkingPolicy() == null && otherMapping.getOutgoingLinkingPolicy() != null) || (mapping.getOutgoingLinkingPolicy() != null && otherMapping.getOutgoingLinkingPolicy() == null)) {
      return false;
    }
    
    if (mapping.getIncomingLinkingPolicy() != null && otherMapping.getIncomingLinkingPolicy() != null) {
      if (!areDialogsPoliciesEqual(mapping.getIncomingLinkingPolicy(), otherMapping.getIncomingLinkingPolicy()) || 
          !Objects.equals(mapping.getIncomingLinkingPolicy().getDialogName(), otherMapping.getIncomingLinkingPolicy().getDialogName()) ||
          !Objects.equals(mapping.getIncomingLinkingPolicy().isDialogExclusive(), otherMapping.getIncomingLinkingPolicy().isDialogExclusive())) {
        return false;
      }
    }
    
    if (mapping.getOutgoingLinkingPolicy() != null && otherMapping.getOutgoingLinkingPolicy() != null) {
      if (mapping.getOutgoingLinkingPolicy().getLinkTypePolicies().length != otherMapping.getOutgoingLinkingPolicy().getLinkTypePolicies().length) {
        return false;
      }
      
      if (mapping.getOutgoingLinkingPolicy().getLinkTypePolicies().length > 0) {
        List<LinkTypePolicy> firstPolicies = Arrays.asList(mapping.getOutgoingLinkingPolicy().getLinkTypePolicies());
        // Sorting an Arrays.asList view sorts the backing array, so this reorders the link type
        // policies of both mappings in place. The comparison itself is order-insensitive.
        firstPolicies.sort((a, b) -> a.getLinkType().getPropertyDefinition().toString().compareTo(b.getLinkType().getPropertyDefinition().toString()));
        List<LinkTypePolicy> secondPolicies = Arrays.asList(otherMapping.getOutgoingLinkingPolicy().getLinkTypePolicies());
        secondPolicies.sort((a, b) -> a.getLinkType().getPropertyDefinition().toString().compareTo(b.getLinkType().getPropertyDefinition().toString()));
        
        for (int i = 0; i < firstPolicies.size(); i++) {
          if (!Objects.equals(firstPolicies.get(i).getLinkType().getPropertyDefinition(), secondPolicies.get(i).getLinkType().getPropertyDefinition()) || !areDialogsPoliciesEqual(firstPolicies.get(i), secondPolicies.get(i))) {
            return false;
          }
        }
      }
    }
    
    return true;
  }

  private static boolean areDialogsPoliciesEqual(DialogsPolicy policy, DialogsPolicy otherPolicy) {
    if (!Objects.equals(policy.isCreationDialogDisabled(), otherPolicy.isCreationDialogDisabled()) || !Objects.equals(policy.isSelectionDialogDisabled(), otherPolicy.isSelectionDialogDisabled())) {
      return false;
    }
    
    // Two null arrays are equal, but null against an empty array is not.
    if (policy.getUsages() == null && otherPolicy.getUsages() == null) {
      return true;
    }
    
    if (policy.getUsages() == null || otherPolicy.getUsages() == null) {
      return false;
    }
    
    if (policy.getUsages().length != otherPolicy.getUsages().length) {
      return false;
    }
    
    if (policy.getUsages().length > 0) {
      List<Link> firstUsages = Arrays.asList(policy.getUsages());
      // Usages are compared by URI value only, labels ignored; this sort also reorders the
      // policies' usage arrays in place.
      firstUsages.sort((a, b) -> a.getValue().compareTo(b.getValue()));
      List<Link> secondUsages = Arrays.asList(otherPolicy.getUsages());
      secondUsages.sort((a, b) -> a.getValue().compareTo(b.getValue()));
      
      for (int i = 0; i < firstUsages.size(); i++) {
        if (!firstUsages.get(i).getValue().equals(secondUsages.get(i).getValue())) {
          return false;
        }
      }
    }
    
    return true;
  }

  public static Set<Link> getSupportedResourceTypes() throws LinkingTypesStoreException {
    return LinkingTypesStore.getInstance().getSupportedResourceTypes().stream().map(type -> new Link(type.getAbout(), type.getTitle())).collect(Collectors.toSet());
  }

  public static Set<Link> getMappedResourceTypes(String containerId) throws ArtifactTypeMappingStoreException, LinkingTypesStoreException {
    Collection<ArtifactTypeMapping> mappings = getArtifactTypeMappings(containerId);
    // Mappings without a resource type are skipped.
    return mappings.stream().map(m -> m.getResourceType()).filter(Objects::nonNull).collect(Collectors.toSet());
  }

  /**
   * Same as {@link #getArtifactTypeMappings(String)}: the mappings of a container, default and customized combined.
   */
  public static Collection<ArtifactTypeMapping> getContainerMappings(String containerId) throws ArtifactTypeMappingStoreException, LinkingTypesStoreException {
    return getArtifactTypeMappings(containerId);
  }

  /**
   * Tells, per container, which artifact types are mapped to the given resource type (default and customized
   * mappings combined) and which are not. Containers with no artifact type mapped to it are left out.
   *
   * @param resourceType the resource type
   * @param containerIds the containers to look at, all the containers when empty
   * @return the mappings keyed by container id
   * @throws ArtifactTypeMappingStoreException could not read the mappings from the store
   * @throws LinkingTypesStoreException could not read the available link and resource types
   */
  public static Map<String, ResourceTypeMapping> getResourceTypeMappings(URI resourceType, Set<String> containerIds) throws ArtifactTypeMappingStoreException, LinkingTypesStoreException {
    ArtifactTypeMappingStore store = ArtifactTypeMappingStore.getInstance();
    Map<String, Collection<ArtifactTypeMapping>> defaultMappings = store.getContainerDefaultsProvider().getContainersMappings(containerIds);
    Map<String, Map<String, ArtifactTypeMappingValue>> customMappings = defaultMappings.isEmpty() ? Collections.emptyMap() : store.getContainersMappings(containerIds);
    Map<String, ResourceTypeMapping> resourceTypeMappings = new HashMap<>();
    defaultMappings.forEach((containerId, mappings) -> {
      Map<String, ArtifactTypeMappingValue> containerCustomMappings = customMappings.getOrDefault(containerId, Collections.emptyMap());
      ResourceTypeMapping.Builder builder = ResourceTypeMapping.of(resourceType, containerId);
      boolean mapped = false;
      for (ArtifactTypeMapping mapping : mappings) {
        ArtifactTypeMappingValue customMapping = containerCustomMappings.get(mapping.getArtifactType().getIdentifier());
        if (resourceType.equals(getResourceType(customMapping, mapping))) {
          builder.mappedArtifactType(mapping.getArtifactType());
          mapped = true;
        } else {
          builder.nonMappedArtifactType(mapping.getArtifactType());
        }
      }
      if (mapped) {
        resourceTypeMappings.put(containerId, builder.build());
      }
    });
    return resourceTypeMappings;
  }

  private ArtifactTypeMapper() {
    // utility class
  }
}
