package com.dorlenex.oslc.core.internal.provider.jena;

import com.google.common.base.Strings;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.provider.ProviderBindingAdapter;
import com.dorlenex.oslc.core.provider.ProviderBindingEvent;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;

/**
 * Prefixes gathered in bindingStarted are kept in this instance and applied in bindingCompleted,
 * so the map also carries over into later bindings made by the same instance.
 */
public class AddNamespacePrefixListener extends ProviderBindingAdapter {

  private final Map<String, String> namespacePrefixes = new HashMap<String, String>();

  @Override
  public void bindingStarted(ProviderBindingEvent event) {
    // try to identify XML namespace prefixes to be used in the RDF model
    for (IExtendedResource resource : event.getAllExtendedResources()) {
      for (Map.Entry<QName, Object> property : resource.getExtendedProperties().entrySet()) {
        QName name = property.getKey();
        // For each namespace, the first explicit prefix found wins; later prefixes for that
        // namespace are ignored.
        if (!namespacePrefixes.containsKey(name.getNamespaceURI()) && isExplicitPrefix(name.getPrefix())) {
          namespacePrefixes.put(name.getNamespaceURI(), name.getPrefix());
        }
      }
    }
  }

  @Override
  public void bindingCompleted(ProviderBindingEvent event) {
    // Data sources that are not Jena models get no prefix mappings.
    if (event.getDataSource() instanceof Model) {
      Model model = (Model) event.getDataSource();

      // add a mapping for each identified namespace the model has no explicit prefix for yet
      for (Map.Entry<String, String> namespace : namespacePrefixes.entrySet()) {
        String uri = namespace.getKey();
        String prefix = namespace.getValue();
        // An explicit prefix already in the model is kept, while a generated one such as "j.0" is
        // overwritten.
        if (!isExplicitPrefix(model.getNsURIPrefix(uri))) {
          model.setNsPrefix(prefix, uri);
        }
      }
    }
  }

  private static boolean isExplicitPrefix(String prefix) {
    // default generated prefixes, i.e. "j.NNN", are ignored
    return !Strings.isNullOrEmpty(prefix) && !prefix.startsWith("j.");
  }

}
