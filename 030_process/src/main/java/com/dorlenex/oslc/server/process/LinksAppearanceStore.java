/*
 * Abstract store for the links appearance, in which each attribute maps source property names to a
 * title and a set of decorators. setLinksAppearance checks every attribute, writes the disabled
 * flag to the server settings, and only then hands the object to the subclass's
 * saveLinksAppearance. getLinkDecorators binds each attribute to one valued property of a resource
 * and turns every value of that property into a decorator. A concrete store must be installed
 * through setInstance before getInstance is called, or getInstance throws a server error.
 */
package com.dorlenex.oslc.server.process;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.core.model.Dcterms;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.core.process.model.ResourceDescriptor;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.Settings;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.model.LinkAttribute;
import com.dorlenex.oslc.server.process.model.LinkDecorator;
import com.dorlenex.oslc.server.process.model.LinksAppearance;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.Property;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LinksAppearanceStore {

  private static final Logger LOGGER = LoggerFactory.getLogger(LinksAppearanceStore.class);

  private static LinksAppearanceStore instance;

  /**
   * Gets the properties Appearance Store to use.
   */
  public static synchronized LinksAppearanceStore getInstance() {
    // There is no default store. The exception built by OslcResponses carries the server error
    // with the NO_INSTANCE_AVAILABLE code.
    if (instance == null) {
      String message = "OSLC application is not properly initialized. Please contact your administrator.";
      OslcError error = OslcErrors.serverError(Errors.LinksAppearanceStore_NO_INSTANCE_AVAILABLE, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
    return instance;
  }

  /**
   * Sets the properties Appearance Store to use.
   */
  public static synchronized void setInstance(LinksAppearanceStore store) {
    instance = store;
  }

  /**
   * Indicates the links appearance is disabled
   */
  public static boolean isLinksAppearanceDisabled() throws SettingStoreException {
    // The disabled flag is kept in the server settings, not by the subclass store.
    // setLinksAppearance writes it.
    return Settings.server().getBoolean("com.dorlenex.oslc.process.links.appearance.disabled");
  }

  public abstract LinksAppearance getLinksAppearance() throws LinksAppearanceException;

  protected abstract void saveLinksAppearance(LinksAppearance projectAreaLinks) throws LinksAppearanceException;

  /**
   * An attribute needs at least one source property, and none may be null or blank. Duplicates are
   * found by lowercasing without trimming, so "Priority" and "priority" clash but " priority" and
   * "priority" do not. The blank message gives the 1-based position, while the duplicate message
   * shows the property value in the brackets.
   */
  private void assertValidProperties(String[] sourceProperties, String attributeTitle) {
    if (sourceProperties == null || sourceProperties.length == 0) {
      throw new IllegalArgumentException(MessageFormat.format("Attribute \"{0}\" must define at least one source property.", attributeTitle));
    }
    Set<String> duplicateTest = new HashSet<>();
    for (int i = 0; i < sourceProperties.length; i++) {
      String sourceProperty = sourceProperties[i];
      if (sourceProperty == null || sourceProperty.trim().isEmpty()) {
        throw new IllegalArgumentException(MessageFormat.format("The source property \"{0}[{1}]\" does not have a value.", attributeTitle, i + 1));
      } else if (!duplicateTest.add(sourceProperty.toLowerCase())) {
        throw new IllegalArgumentException(MessageFormat.format("The source property \"{0}[{1}]\" is duplicated.", attributeTitle, sourceProperty));
      }
    }
  }

  /**
   * Decorators are optional, so a null or empty array passes. Each decorator needs a non-blank
   * identifier that is unique after trimming and lowercasing, so "Done " and "done" clash. Each
   * also needs a non-empty value under the dcterms source extended property.
   */
  private void assertValidDecorators(LinkDecorator[] decorators, String attributeTitle) {
    if (decorators == null || decorators.length == 0) {
      return;
    }
    Set<String> duplicateTest = new HashSet<>();
    String decoratorId = null;
    for (int i = 0; i < decorators.length; i++) {
      LinkDecorator decorator = decorators[i];
      decoratorId = decorator.getIdentifier();
      if (decoratorId == null || decoratorId.trim().isEmpty()) {
        throw new IllegalArgumentException(MessageFormat.format("The decorator \"{0}[{1}]\" does not have a value.", attributeTitle, i + 1));
      } else if (!duplicateTest.add(decoratorId.trim().toLowerCase())) {
        throw new IllegalArgumentException(MessageFormat.format("The decorator \"{0}[{1}]\" is duplicated.", attributeTitle, decoratorId));
      }
      Object decorationObject = Resources.getExtendedProperty(decorator, "http://purl.org/dc/terms/source");
      if (decorationObject == null || decorationObject.toString().isEmpty()) {
        throw new IllegalArgumentException(MessageFormat.format("The decorator \"{0}[{1}]\" does not have a decoration.", attributeTitle, decoratorId));
      }
    }
  }

  /**
   * Every attribute is checked before anything is written, so an IllegalArgumentException leaves
   * both the settings and the store unchanged. The disabled flag is written before
   * saveLinksAppearance runs. If the save then fails, the flag has already been stored.
   */
  public void setLinksAppearance(LinksAppearance projectAreaLinks) throws LinksAppearanceException {
    LinkAttribute[] linkAttributes = projectAreaLinks.getAttributes();
    Set<String> duplicateTest = new HashSet<>();

    for (int i = 0; i < linkAttributes.length; i++) {
      LinkAttribute linkAttribute = linkAttributes[i];
      if (linkAttribute.getTitle() == null || linkAttribute.getTitle().trim().isEmpty()) {
        // Attribute positions in the message are 1-based. Titles are compared case-insensitively
        // without trimming.
        throw new IllegalArgumentException(MessageFormat.format("The attribute \"{0}\" does not have a title.", i + 1));
      } else if (!duplicateTest.add(linkAttribute.getTitle().toLowerCase())) {
        throw new IllegalArgumentException(MessageFormat.format("The attribute \"{0}\" is duplicated.", linkAttribute.getTitle()));
      }
      assertValidProperties(linkAttribute.getProperties(), linkAttribute.getTitle());
      assertValidDecorators(linkAttribute.getDecorators(), linkAttribute.getTitle());
    }

    try {
      Settings.server().setBoolean("com.dorlenex.oslc.process.links.appearance.disabled", projectAreaLinks.isDisabled());
    } catch (SettingStoreException e) {
      throw new LinksAppearanceException("It was not possible to save the disabled property", e);
    }

    saveLinksAppearance(projectAreaLinks);
  }

  /**
   * Returns the binding from property URI to attribute, in attribute order. Each attribute tries
   * its source properties in order against every valued property. A property matches if its URI
   * string equals the source property exactly, or if its title or name equals it ignoring case. A
   * property already claimed by an earlier attribute is skipped, so each property and each
   * attribute appear at most once. For example, if attributes A and B both list "status" and only
   * one property is named "Status", A gets it and B gets nothing.
   */
  private Map<URI, LinkAttribute> getLinkAttributes(Map<URI, Property> valuedProperties, LinksAppearance appearanceLinks) {
    Map<URI, LinkAttribute> linkAttributes = new LinkedHashMap<>();
    Arrays.stream(appearanceLinks.getAttributes())
        .forEach(attribute -> {
          for (String sourceProperty : attribute.getProperties()) {
            for (Map.Entry<URI, Property> propertyEntry : valuedProperties.entrySet()) {
              if ((propertyEntry.getKey().toString().equals(sourceProperty) || isMatchingProperty(sourceProperty, propertyEntry.getValue()))
                  && !linkAttributes.containsKey(propertyEntry.getKey())) {
                linkAttributes.put(propertyEntry.getKey(), attribute);
                // an attribute is bound to its first matching property only
                return;
              }
            }
          }
        });
    return linkAttributes;
  }

  /**
   * A null title or name never matches, because equalsIgnoreCase(null) returns false.
   */
  private boolean isMatchingProperty(String sourceProperty, Property property) {
    if (sourceProperty.equalsIgnoreCase(property.getTitle()) || sourceProperty.equalsIgnoreCase(property.getName())) {
      return true;
    }
    return false;
  }

  /**
   * Returns an empty list when no attribute binds to a property of the resource. Otherwise each
   * value of each bound property, read with the caller's identity, gives one decorator. A property
   * with three values therefore gives three decorators, in the order of the bound properties.
   */
  public List<LinkDecorator> getLinkDecorators(ResourceDescriptor resource, LinksAppearance appearanceLinks, OslcClient identity) {
    Map<URI, LinkAttribute> linkAttributes = getLinkAttributes(resource.getValuedProperties(), appearanceLinks);
    if (linkAttributes.isEmpty()) {
      return Collections.emptyList();
    }
    List<LinkDecorator> decorators = new ArrayList<>(linkAttributes.size());
    linkAttributes.forEach((propertyDefinition, linkAttribute) -> {
      Collection<?> propertyValues = resource.getPropertyValues(propertyDefinition, Optional.of(identity));
      for (Object propertyValue : propertyValues) {
        // keep only the text part of the value as it may contains HTML tags
        String decoratorId = propertyValue.toString().replaceAll("\\<.*?\\>", "");
        LinkDecorator decorator = LinkDecorator.tag(decoratorId, "default", decoratorId);
        // override with the right decorator appearance
        for (LinkDecorator linkDecorator : linkAttribute.getDecorators()) {
          // The first configured decorator whose identifier equals the value, ignoring case,
          // replaces the default tag, and the break stops the search there.
          if (linkDecorator.getIdentifier().equalsIgnoreCase(decoratorId)) {
            decorator = Resources.clone(linkDecorator);
            break;
          }
        }
        // override the title with the attribute title
        Resources.setExtendedProperty(decorator, Dcterms.qname("http://purl.org/dc/terms/title"), linkAttribute.getTitle());
        decorators.add(decorator);
      }
    });
    return decorators;
  }

}
