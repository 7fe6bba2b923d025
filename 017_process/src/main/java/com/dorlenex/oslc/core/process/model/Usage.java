package com.dorlenex.oslc.core.process.model;

import com.dorlenex.oslc.core.process.internal.nls.Messages;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Pre-defined usages for creation factories (defining allowed/preferred resource type and link types for each factory usage).
 */
public enum Usage {
  /**
   * DEFAULT takes a raw domain URI and no resource type, so getResourceType returns null and
   * getResourceTypeLabel returns "" for it. It lists no link types, so forLinkType returns it only
   * as the fallback.
   */
  DEFAULT(
      URI.create("http://open-services.net/ns/core#"), 
      null, 
      URI.create("http://open-services.net/ns/core#default")),

  DEFECT(
      Domain.CHANGE_MANAGEMENT, 
      ResourceType.CHANGE_REQUEST, 
      URI.create("http://open-services.net/ns/cm#defect"), 
      LinkType.AFFECTS_REQUIREMENT, 
      LinkType.AFFECTS_TEST_RESULT, 
      LinkType.BLOCKS_TEST_EXECUTION_RECORD),

  IMPLEMENTATION_REQUEST(
      Domain.CHANGE_MANAGEMENT, 
      ResourceType.CHANGE_REQUEST, 
      URI.create("http://open-services.net/ns/cm#planItem"), 
      LinkType.IMPLEMENTS_REQUIREMENT, 
      LinkType.TESTED_BY_TEST_CASE),

  QUALITY_TASK(
      Domain.CHANGE_MANAGEMENT, 
      ResourceType.CHANGE_REQUEST, 
      URI.create("http://open-services.net/ns/cm#task"), 
      LinkType.RELATED_TEST_CASE),

  REQUIREMENT_CHANGE_REQUEST(
      Domain.CHANGE_MANAGEMENT, 
      ResourceType.CHANGE_REQUEST, 
      URI.create("http://open-services.net/ns/cm#requirementsChangeRequest"), 
      LinkType.TRACKS_REQUIREMENT),

  ;
  
  private final URI domain;
  private final Collection<LinkType> linkTypes;
  private final URI usage;
  private final ResourceType resourceType;
  
  /**
   * The domain must not be null, since its URI is read here.
   */
  private Usage(Domain domain, ResourceType resourceType, URI usage, LinkType... linkTypes) {
    this(domain.getURI(), resourceType, usage, linkTypes);
  }
  
  private Usage(URI domain, ResourceType resourceType, URI usage, LinkType... linkTypes) {
    this.domain = domain;
    this.usage = usage;
    this.resourceType = resourceType;
    // A fixed-size list over the varargs array; it is empty when no link types are given.
    this.linkTypes = Arrays.asList(linkTypes);
  }
  
  public URI getDomain() {
    return domain;
  }
  
  public URI getUsage() {
    return usage;
  }
  
  /**
   * Returns the predefined usage that matches the supplied link type.
   * @param linkType a link type.
   * @return if the supplied link type is associated to a predefined usage, then this predefined usage is returned, DEFAULT otherwise. 
   */
  public static Usage forLinkType(LinkType linkType) {
    if (linkType == null) {
      return DEFAULT;
    }
    // Scans in declaration order, so if two usages list the same link type, the first declared one
    // wins.
    for (Usage usage : values()) {
      if (usage.linkTypes.contains(linkType)) {
        return usage;
      }
    }
    return DEFAULT;
  }
  
  
  public URI getResourceType() {
    return resourceType == null ? null : resourceType.getURI();
  }

  /**
   * Retrieves a translated label for this usage.
   * @param locales the locale(s) to use for translation, in order of preference (most preferred locale first).
   * @return a localized string to display, or the non-translated string if no translation could be provided.
   */
  public String getUsageLabel(List<Locale> locales) {
    return Messages.getEnumTitle(this, locales);
  }

  /**
   * Retrieves a translated label for the resource type associated with this usage.
   * @param locales the locale(s) to use for translation, in order of preference (most preferred locale first).
   * @return a localized string to display, or the non-translated string if no translation could be provided.
   */
  public String getResourceTypeLabel(List<Locale> locales) {
    return resourceType == null ? "" : resourceType.getTitle(locales);
  }
  
  /**
   * Returns all the usages of a specified domain.
   * @param domain a domain.
   * @return a collection of all the usages associated to the supplied domain.
   */
  public static Collection<Usage> forDomain(URI domain) {
    List<Usage> result = new ArrayList<>();
    for (Usage usage : values()) { 
      // A null domain matches nothing and yields an empty list.
      if (usage.getDomain().equals(domain)) {
        result.add(usage);
      }
    }
    return result;
  }
  
  /**
   * Returns all the usages of a specified resource type.
   * @param resourceType a resource type.
   * @return a collection of all the usages associated to the supplied resource type.
   */
  public static Collection<Usage> forResourceType(URI resourceType) {
    List<Usage> result = new ArrayList<>();
    for (Usage usage : values()) { 
      // The call is made on the argument, so a null resourceType throws NullPointerException.
      // DEFAULT never matches, because its resource type URI is null.
      if (resourceType.equals(usage.getResourceType())) {
        result.add(usage);
      }
    }
    return result;
  }

  /**
   * Returns the usage matching a this usage URI.
   * @param usageUri an usage URI.
   * @return the usage matching the supplied usage URI.
   * @throws IllegalArgumentException if the supplied usage URI does not correspond to a supported usage URI.
   */
  public static Usage forUsageUri(URI usageUri) {
   for (Usage usage : values()) { 
     // A null or unknown usage URI ends in IllegalArgumentException.
     if (usage.getUsage().equals(usageUri)) {
       return usage;
     }
   }
   throw new IllegalArgumentException(MessageFormat.format("Usage {0} is not supported", usageUri));
  }
 
}
