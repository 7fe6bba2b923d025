/*
 * Takes out of each in-scope extended resource the extended properties a subclass marks as
 * unsupported, keeps them aside while a provider binds, then writes them directly into the
 * produced Jena Model or JSON object and puts them back on the resource. bindingStarted must run
 * before bindingCompleted: the first fills savedProperties and the second drains it through a
 * writer a subclass creates for the data source type. dispose puts back whatever is still saved.
 * The nested format classes find the node for a resource by its about URI and provide helpers for
 * titles, sequences, prefixes and references.
 */
package com.dorlenex.oslc.core.provider;

import com.google.common.base.Strings;
import com.hp.hpl.jena.rdf.model.Container;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.namespace.QName;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;

/**
 * Abstract generic listener that preserves properties of supplied resources during binding, as a mean to support properties that are not
 * supported by {@link IExtendedResource}, like reified statements.
 * 
 */
public abstract class UnsupportedPropertiesWriter extends ProviderBindingAdapter {

   /**
    * Properties held back per resource; the map stays null until something is saved, and each
    * entry is removed once written and restored.
    */
   private Map<IExtendedResource, Map<QName, Object>> savedProperties;

   protected static abstract class JenaUnsupportedPropertyWriter extends UnsupportedPropertyWriter<Model, Resource> {

      @Override
      protected Resource getObject(IExtendedResource resource, Model model) {
         // Jena's getResource returns a resource for the URI even when the model holds no
         // statement about it.
         if (resource.getAbout() != null) {
            // target resource is identified by its URI
            return model.getResource(resource.getAbout().toString());
         }
         else {
            // a resource without URI cannot be augmented
            return null;
         }
      }

      protected static void setTitle(Resource resource, String title) {
         resource.addProperty(resource.getModel().createProperty("http://purl.org/dc/terms/title"), title);
      }

      protected static Container createSequence(Model model, QName name, Resource jenaResource) {
         Container sequence = model.createSeq();
         Property property = model.createProperty(name.getNamespaceURI() + name.getLocalPart());
         Statement statement = model.createStatement(jenaResource, property, sequence);
         model.add(statement);
         return sequence;
      }

      protected static Statement addSequenceMember(Container sequence, int index, RDFNode member) {
         Model model = sequence.getModel();
         // The member predicate is rdf:_ followed by the index, so index 1 gives rdf:_1; callers
         // pick the index, and RDF containers number members from 1.
         Property property = model.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#_" + index);
         Statement statement = model.createStatement(sequence, property, member);
         model.add(statement);
         return statement;
      }
   }

   protected static abstract class JsonUnsupportedPropertyWriter extends UnsupportedPropertyWriter<JSONObject, JSONObject> {

      @Override
      protected JSONObject getObject(IExtendedResource resource, JSONObject dataSource) {
         // need to find the corresponding node based on its URI
         if (resource.getAbout() == null) {
            // a resource without URI cannot be augmented
            return null;
         }
         // check whether the root object is the resource
         String rdfAbout = "rdf:about";
         // The root object is checked first, because the bound resource is often the top-level
         // node.
         if (resource.getAbout().toString().equals(dataSource.optString(rdfAbout))) {
            return dataSource;
         }
         // else look for the resource in the child objects and arrays of the root object
         for (Object key : dataSource.keySet()) {
            if (key instanceof String) {
               Object object = dataSource.opt((String) key);
               if (object != null) {
                  if (object instanceof JSONObject) {
                     JSONObject jsonObject = (JSONObject) object;
                     if (resource.getAbout().toString().equals(jsonObject.optString(rdfAbout))) {
                        return jsonObject;
                     }
                  }
                  else if (object instanceof JSONArray) {
                     JSONArray jsonArray = (JSONArray) object;
                     for (Object o : jsonArray) {
                        if (o instanceof JSONObject) {
                           if (resource.getAbout().toString().equals(((JSONObject) o).optString(rdfAbout))) {
                              return (JSONObject) o;
                           }
                        }
                     }
                  }
               }
            }
         }
         // not found
         return null;
      }

      protected static QName fixMissingPrefix(JSONObject jsonObject, QName name) throws JSONException {
         // A namespace is required, since without one no prefix can be looked up or created.
         if (Strings.isNullOrEmpty(name.getNamespaceURI())) {
            throw new IllegalArgumentException("Missing namespace.");
         }
         // An existing prefix is returned as it is, without checking it against the prefixes
         // object.
         if (!Strings.isNullOrEmpty(name.getPrefix())) {
            return name;
         }

         // find a prefix matching the namespace in prefixes
         JSONObject prefixes = jsonObject.getJSONObject("prefixes");
         for (@SuppressWarnings("unchecked")
         Iterator<Entry<String, String>> it = prefixes.entrySet().iterator(); it.hasNext();) {
            Entry<String, String> entry = it.next();
            if (name.getNamespaceURI().equals(entry.getValue())) {
               return new QName(name.getNamespaceURI(), name.getLocalPart(), entry.getKey());
            }
         }
         // not found : create a prefix if not already used
         for (int i = 0;; i++) {
            String prefix = "j." + i;
            if (!prefixes.containsKey(prefix)) {
               return new QName(name.getNamespaceURI(), name.getLocalPart(), prefix);
            }
         }
      }

      protected static void ensureNamespacePrefixIsSet(JSONObject jsonObject, QName name) throws JSONException {
         ensureNamespacePrefixIsSet(jsonObject, name.getPrefix(), name.getNamespaceURI());
      }

      protected static void ensureNamespacePrefixIsSet(JSONObject jsonObject, String prefix, String namespace) throws JSONException {
         if (Strings.isNullOrEmpty(prefix)) {
            return;
         }
         JSONObject prefixes = jsonObject.getJSONObject("prefixes");
         // A prefix that is already present keeps its existing namespace, even if that differs
         // from the one given.
         if (!prefixes.containsKey(prefix)) {
            prefixes.put(prefix, namespace);
         }
      }

      protected static JSONObject createRDFResource(String uri) throws JSONException {
         JSONObject resource = new JSONObject();
         // Builds a reference node in the form {"rdf:resource": uri}.
         resource.put("rdf:resource", uri);
         return resource;
      }
   }

   @Override
   public void bindingStarted(ProviderBindingEvent event) {
      // save all properties that are not supported
      saveProperties(event);
   }

   private void saveProperties(ProviderBindingEvent event) {
      for (IExtendedResource resource : event.getAllExtendedResources()) {
         saveProperties(resource);
      }
   }

   private void saveProperties(IExtendedResource resource) {
      if (isInScope(resource)) {
         // An explicit iterator lets i.remove drop entries while iterating without a
         // ConcurrentModificationException.
         for (Iterator<Entry<QName, Object>> i = resource.getExtendedProperties().entrySet().iterator(); i.hasNext();) {
            Entry<QName, Object> entry = i.next();
            if (isUnsupported(resource, entry)) {
               saveProperty(resource, entry);
               // Taking the property off the resource keeps the binding from seeing it; it comes
               // back in restoreProperties.
               i.remove();
            }
         }
      }
   }

   private void saveProperty(IExtendedResource resource, Entry<QName, Object> property) {
      if (this.savedProperties == null) {
         this.savedProperties = new HashMap<>();
      }
      // Saving the same resource again merges into its existing map, and a repeated property name
      // keeps the latest value.
      Map<QName, Object> properties = savedProperties.get(resource);
      if (properties == null) {
         properties = new HashMap<>();
         savedProperties.put(resource, properties);
      }
      properties.put(property.getKey(), property.getValue());
   }

   protected boolean isInScope(IExtendedResource resource) {
      // Resources without a URI keep all their properties, since no writer could locate them in
      // the output.
      if (resource.getAbout() != null) {
         return true;
      }
      // subclasses may override to handle resources without URI
      return false;
   }

   protected abstract boolean isUnsupported(IExtendedResource resource, Entry<QName, Object> property);

   @Override
   public void bindingCompleted(ProviderBindingEvent event) {
      // When nothing was saved, no writer is created.
      if (this.savedProperties == null) {
         return;
      }
      // For any other data source type the saved properties stay in the map until dispose restores
      // them.
      if (event.getDataSource() instanceof Model) {
         augmentProperties(createJenaWriter(event), (Model) event.getDataSource());
      }
      else if (event.getDataSource() instanceof JSONObject) {
         augmentProperties(createJsonWriter(event), (JSONObject) event.getDataSource());
      }
   }

   private <DataSourceType, ObjectType> void augmentProperties(UnsupportedPropertyWriter<DataSourceType, ObjectType> writer,
         DataSourceType dataSource) {
      try {
         // Each resource is written, restored and removed in turn. If write throws, the finally
         // still disposes the writer, and entries not yet reached stay saved for dispose.
         for (Iterator<Entry<IExtendedResource, Map<QName, Object>>> i = savedProperties.entrySet().iterator(); i.hasNext();) {
            Entry<IExtendedResource, Map<QName, Object>> entry = i.next();
            writer.write(entry.getKey(), entry.getValue(), dataSource);
            // put the saved properties back on the resource
            restoreProperties(entry);
            // Removing the entry keeps dispose from restoring the same resource a second time.
            i.remove();
         }
      }
      finally {
         writer.dispose();
      }
   }

   protected abstract JenaUnsupportedPropertyWriter createJenaWriter(ProviderBindingEvent event);

   protected abstract JsonUnsupportedPropertyWriter createJsonWriter(ProviderBindingEvent event);

   @Override
   public void dispose() {
      // in case any resource was preserved but not yet restored
      if (this.savedProperties == null) {
         return;
      }
      // Restores the remaining entries but does not clear the map.
      for (Entry<IExtendedResource, Map<QName, Object>> entry : savedProperties.entrySet()) {
         // restore saved properties to return the resource unchanged
         restoreProperties(entry);
      }
   }

   private void restoreProperties(Entry<IExtendedResource, Map<QName, Object>> entry) {
      IExtendedResource resource = entry.getKey();
      // putAll replaces any value the resource gained under the same property name since it was
      // saved.
      resource.getExtendedProperties().putAll(entry.getValue());
   }

   protected static abstract class UnsupportedPropertyWriter<DataSourceType, ObjectType> {

      /**
       * When the resource's node cannot be found, its properties are not written, but the caller
       * still restores them to the resource.
       */
      void write(IExtendedResource resource, Map<QName, Object> properties, DataSourceType dataSource) {
         ObjectType object = getObject(resource, dataSource);
         if (object == null) {
            return;
         }
         for (Entry<QName, Object> property : properties.entrySet()) {
            write(resource, property, dataSource, object);
         }
      }

      protected abstract ObjectType getObject(IExtendedResource resource, DataSourceType dataSource);

      protected abstract void write(IExtendedResource resource, Entry<QName, Object> property, DataSourceType dataSource, ObjectType object);

      /**
       * Called once per augmentProperties run, in its finally block, so overrides can release
       * state gathered while writing.
       */
      protected void dispose() {
         // default do nothing
      }
   }
}
