/*
 * After binding completes, walks every resource of the event in order and sets a shared visited
 * set, then rewrites extended property values that point to a resource already in that set into
 * that resource's about URI. The owning resource is added before its own properties are checked,
 * so a self-reference is rewritten too. Only the event's resources are visited; nested values are
 * checked but not descended into. A value pointing to a resource met later in the order stays an
 * object.
 */
package com.dorlenex.oslc.core.internal.provider.jena;

import com.dorlenex.oslc.core.provider.ProviderBindingAdapter;
import com.dorlenex.oslc.core.provider.ProviderBindingEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.IResource;

/**
 * Ensures there is no cycle in the dataset, by replacing references to already visited resources with their URI.
 */
public class PreventCyclesListener extends ProviderBindingAdapter {

  @Override
  public void bindingCompleted(ProviderBindingEvent event) {
    preventCycles(event);
  }

  private void preventCycles(ProviderBindingEvent event) {
    Set<IResource> parentResources = new HashSet<IResource>();
    for (IResource resource : event.getAllResources()) {
      if (resource instanceof IExtendedResource) {
        preventCycles((IExtendedResource) resource, parentResources);
      }
    }
  }

  private void preventCycles(IExtendedResource resource, Set<IResource> parentResources) {
    // ensures there is no infinite loop through cycles
    if (!parentResources.add(resource)) {
      return;
    }
    for (Map.Entry<QName, Object> property : resource.getExtendedProperties().entrySet()) {
      preventCycles(resource, property, parentResources);
    }
  }

  private void preventCycles(IExtendedResource resource, Map.Entry<QName, Object> property, Set<IResource> parentResources) {
    // ensure there are no circular references by replacing any sub-resource identified as already present in hierarchy
    // to instead store its URI
    if (property.getValue() instanceof IResource) {
      IResource value = (IResource) property.getValue();
      // Resources without an about URI stay as objects, since there would be no URI to store in
      // their place.
      if (value.getAbout() != null && parentResources.contains(value)) {
        property.setValue(value.getAbout());
      }
    } else if (property.getValue() instanceof Collection) {
      Collection collection = (Collection) property.getValue();
      // Iterating over a copy lets the loop replace members of the original collection without a
      // ConcurrentModificationException.
      for (Object value : new ArrayList<Object>(collection)) {
        if (value instanceof IResource) {
          IResource valueResource = (IResource) value;
          if (valueResource.getAbout() != null && parentResources.contains(valueResource)) {
            // Lists keep the member's position because indexOf finds the first equal element,
            // which is then replaced in place; later duplicates are found on later passes. Other
            // collections lose that position, since remove followed by add puts the URI wherever
            // that collection places it.
            if (collection instanceof List) {
              ((List) collection).set(((List) collection).indexOf(valueResource), valueResource.getAbout());
            } else {
              collection.remove(valueResource);
              collection.add(valueResource.getAbout());
            }
          }
        }
      }
    }
  }

}
