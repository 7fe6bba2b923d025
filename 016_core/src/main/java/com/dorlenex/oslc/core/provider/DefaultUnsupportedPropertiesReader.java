/*
 * Reads extended properties back after binding. A URI value with a reified title becomes a Link,
 * and a collection whose URIs all have titles becomes a list of Links. An rdf:Seq resource becomes
 * an ordered SequenceList, which is also turned into Links when every member is a titled URI. The
 * shared read logic lives in DefaultUnsupportedPropertyReader. The Jena and JSON subclasses differ
 * only in how they detect a sequence and order its members, and each gets a ReificationHelper
 * built for its own data source.
 */
package com.dorlenex.oslc.core.provider;

import com.hp.hpl.jena.rdf.model.Model;
import com.dorlenex.oslc.core.model.SequenceList;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.wink.json4j.JSONObject;
import org.eclipse.lyo.oslc4j.core.model.AnyResource;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.LoggerFactory;

public class DefaultUnsupportedPropertiesReader extends UnsupportedPropertiesReader {

  /**
   * Only the first element is checked: an empty collection or a non-collection gives false, while
   * [uri, "x"] counts as a collection of URI.
   */
  protected static boolean isCollectionOfType(Object value, Class<?> clazz) {
    if (value instanceof Collection<?> && !((Collection<?>) value).isEmpty() && clazz.isInstance(((Collection<?>) value).iterator().next())) {
      return true;
    }
    return false;
  }

  @Override
  protected UnsupportedPropertyReader<Model> createJenaReader(ProviderBindingEvent event) {
    Model model = (Model) event.getDataSource();
    return new DefaultJenaUnsupportedPropertyReader(createJenaReificationHelper(model));
  }

  @Override
  protected UnsupportedPropertyReader<JSONObject> createJsonReader(ProviderBindingEvent event) {
    // map the first resource of the event to the JSON data source
    Map<IExtendedResource, JSONObject> mappings = new HashMap<IExtendedResource, JSONObject>();
    // Only the event's first resource is mapped to the JSON object. An empty resource list, or a
    // first resource that is not extended, leaves the helper with an empty map.
    if (!event.getResources().isEmpty() && event.getResources().get(0) instanceof IExtendedResource) {
      mappings.put((IExtendedResource) event.getResources().get(0), (JSONObject) event.getDataSource());
    }
    return new DefaultJsonUnsupportedPropertyReader(createJsonReificationHelper(mappings));
  }

  protected static abstract class DefaultUnsupportedPropertyReader<DataSourceType> extends UnsupportedPropertyReader<DataSourceType> {

    private final ReificationHelper reificationHelper;

    protected DefaultUnsupportedPropertyReader(ReificationHelper reificationHelper) {
      this.reificationHelper = reificationHelper;
    }

    protected final ReificationHelper getReificationHelper() {
      return reificationHelper;
    }

    @Override
    protected void read(IExtendedResource resource, Map.Entry<QName, Object> property, DataSourceType dataSource) {
      // read back any URI into a Link for further manipulation
      if (property.getValue() instanceof URI) {
        URI uri = (URI) property.getValue();
        // A null title means no title was found for this statement, and the value stays a bare
        // URI.
        String title = getReificationHelper().getReifiedTitle(resource, property.getKey(), uri);
        if (title != null) {
          property.setValue(new Link(uri, title));
        }
      } else if (isCollectionOfType(property.getValue(), URI.class)) {
        @SuppressWarnings("unchecked")
        Collection<?> values = (Collection<?>) property.getValue();
        List<Link> links = null;
        // Conversion is all or nothing. The loop stops at the first non-URI or untitled member,
        // and the property is replaced only when the sizes match. For example, with 3 URIs where
        // the second has no title, links holds 1 of 3 and the value is left unchanged.
        for (Object value : values) {
          if (!(value instanceof URI)) {
            break;
          }
          URI uri = (URI) value;
          String title = getReificationHelper().getReifiedTitle(resource, property.getKey(), uri);
          if (title == null) {
            break;
          }
          if (links == null) {
            // A SequenceList input yields a SequenceList of Links, so that ordered values stay
            // marked as sequences for the writer.
            links = (values instanceof SequenceList<?>) ? new SequenceList<Link>() : new ArrayList<Link>();
          }
          links.add(new Link(uri, title));
        }
        if (links != null && values.size() == links.size()) {
          property.setValue(links);
        }
      } else if (!(property.getValue() instanceof SequenceList<?>) && isSequence(property.getValue())) {
        // The rdf:Seq resource is replaced by its ordered members first. If some member lacks a
        // title, the property still ends up as a plain SequenceList rather than the raw resource.
        SequenceList<?> sequenceList = createSequenceList(property.getValue());
        property.setValue(sequenceList);

        SequenceList<Link> links = new SequenceList<Link>();
        for (Object sequenceMember : sequenceList) {
          if (sequenceMember instanceof URI) {
            URI uri = (URI) sequenceMember;
            String title = getReificationHelper().getReifiedTitle(resource, property.getKey(), uri);
            if (title != null) {
              links.add(new Link(uri, title));
            }
          }
        }
        // With an empty sequence both sizes are 0, so the property becomes an empty Link sequence.
        if (sequenceList.size() == links.size()) {
          property.setValue(links);
        }
      }
    }

    abstract boolean isSequence(Object value);

    abstract SequenceList<?> createSequenceList(Object sequence);

  }

  protected static class DefaultJenaUnsupportedPropertyReader extends DefaultUnsupportedPropertyReader<Model> {

    protected DefaultJenaUnsupportedPropertyReader(ReificationHelper reificationHelper) {
      super(reificationHelper);
    }

    @Override
    boolean isSequence(Object value) {
      // Jena sequences are recognised by their rdf:Seq type.
      if (value instanceof AnyResource && ((AnyResource) value).getTypes().contains(URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#Seq"))) {
        return true;
      }
      return false;
    }

    @Override
    SequenceList<?> createSequenceList(Object sequence) {
      final Map<Object, Integer> orders = new HashMap<Object, Integer>();
      for (Map.Entry<QName, Object> entry : ((IExtendedResource) sequence).getExtendedProperties().entrySet()) {
        QName name = entry.getKey();
        // Members are stored under rdf:_N properties, and the number after the underscore is their
        // order. A local part that is not numeric, such as "_x", is skipped. Because the map is
        // keyed by value, equal values collapse to one entry holding the last order put.
        if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(name.getNamespaceURI()) && name.getLocalPart().startsWith("_")) {
          try {
            int order = Integer.parseInt(name.getLocalPart().substring(1));
            orders.put(entry.getValue(), order);
          } catch (NumberFormatException e) {
            // ignore
          }
        }
      }
      SequenceList<Object> result = new SequenceList<Object>(orders.keySet());
      Collections.sort(result, new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
          // Every key has an order, because the list is built from the keys of orders. For
          // rdf:_2→B and rdf:_1→A the result is [A, B].
          return orders.get(o1).compareTo(orders.get(o2));
        }
      });
      return result;
    }

  }

  protected static class DefaultJsonUnsupportedPropertyReader extends DefaultUnsupportedPropertyReader<JSONObject> {

    protected DefaultJsonUnsupportedPropertyReader(ReificationHelper reificationHelper) {
      super(reificationHelper);
    }

    @Override
    boolean isSequence(Object value) {
      // JSON sequences are recognised by an rdf:Seq property whose content is copied in its given
      // order.
      if (value instanceof AnyResource && ((AnyResource) value).getExtendedProperties().containsKey(PROPERTY_RDF_SEQ)) {
        return true;
      }
      return false;
    }

    @Override
    SequenceList<?> createSequenceList(Object sequence) {
      Object members = ((IExtendedResource) sequence).getExtendedProperties().get(PROPERTY_RDF_SEQ);
      if (members instanceof Collection<?>) {
        SequenceList<Object> result = new SequenceList<Object>();
        for (Object member : (Collection<?>) members) {
          result.add(member);
        }
        return result;
      } else {
        // Content that is not a collection is logged and produces an empty sequence, which read
        // then turns into an empty Link sequence.
        LoggerFactory.getLogger(getClass()).error(new StringBuilder("Unexpected sequence content: ").append(members).toString());
        return new SequenceList<Object>();
      }
    }

  }

  /**
   * QName equality compares only the namespace URI and local part, so the containsKey and get
   * lookups match whatever prefix the parsed key carries.
   */
  private static final QName PROPERTY_RDF_SEQ = new QName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "Seq", "rdf");

}
