/*
 * Once a provider has bound its resources, hands every extended property of every extended
 * resource to a format-specific reader, together with the original data source: a Jena Model or a
 * JSON object. bindingCompleted drops events that have no data source, no resources, or a first
 * resource that is not an IExtendedResource. It then picks the reader a subclass builds for the
 * data source type, and readProperties walks the resources and their properties. Reification
 * helpers look up the dcterms:title of a reified link. The Jena helper scans the whole model once
 * and caches the result, while the JSON helper looks inside the JSON object mapped to the
 * resource.
 */
package com.dorlenex.oslc.core.provider;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RSIterator;
import com.hp.hpl.jena.rdf.model.ReifiedStatement;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.namespace.QName;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;

/**
 * Abstract generic implementation of a provider listener that reads properties of supplied
 * resources, as a mean to support properties that are not supported by {@link IExtendedResource},
 * like reified statements.
 * 
 */
public abstract class UnsupportedPropertiesReader extends ProviderBindingAdapter {

   @Override
   public void bindingCompleted(ProviderBindingEvent event) {
      if (event.getDataSource() == null) {
         return;
      }
      if (event.getResources().isEmpty()) {
         return;
      }
      // Only the first resource is tested, and when it passes the event is treated as carrying
      // extended resources.
      if (!(event.getResources().get(0) instanceof IExtendedResource)) {
         // not compatible resource
         return;
      }

      // A data source of any other type is ignored, and no reader is created.
      if (event.getDataSource() instanceof Model) {
         Model dataSource = (Model) event.getDataSource();
         readProperties(event, createJenaReader(event), dataSource);
      }
      else if (event.getDataSource() instanceof JSONObject) {
         JSONObject dataSource = (JSONObject) event.getDataSource();
         readProperties(event, createJsonReader(event), dataSource);
      }
   }

   /**
    * Calls the reader once for each pair of resource and extended property, in the order given by
    * getAllExtendedResources and by the property map's entry iteration.
    */
   private <DataSourceType> void readProperties(ProviderBindingEvent event, UnsupportedPropertyReader<DataSourceType> reader, DataSourceType dataSource) {
      for (IExtendedResource resource : event.getAllExtendedResources()) {
         for (Entry<QName, Object> property : resource.getExtendedProperties().entrySet()) {
            reader.read(resource, property, dataSource);
         }
      }
   }

   protected abstract UnsupportedPropertyReader<Model> createJenaReader(ProviderBindingEvent event);

   protected abstract UnsupportedPropertyReader<JSONObject> createJsonReader(ProviderBindingEvent event);

   /**
    * Subclasses implement read to handle one extended property of one resource against the parsed
    * data source.
    */
   protected static abstract class UnsupportedPropertyReader<DataSourceType> {

      protected abstract void read(IExtendedResource resource, Entry<QName, Object> property, DataSourceType dataSource);
   }

   protected static ReificationHelper createJenaReificationHelper(Model model) {
      return new JenaReificationHelperImpl(model);
   }

   protected static ReificationHelper createJsonReificationHelper(Map<IExtendedResource, JSONObject> mappings) {
      return new JsonReificationHelperImpl(mappings);
   }

   private static class JenaReificationHelperImpl implements ReificationHelper {

      private final Model model;
      /**
       * Maps an object URI to its title, stays null until the first lookup, and after that serves
       * every later call.
       */
      private Map<String, String> reifiedTitles;

      public JenaReificationHelperImpl(Model model) {
         this.model = model;
      }

      @Override
      public String getReifiedTitle(IExtendedResource resource, QName name, URI uri) {
         // dcterms:title of the reified statements whose object is the given URI
         // note: titles are collected from the whole Jena model, so there is no isolation per resource
         if (this.reifiedTitles == null) {
            // The cache is built only on the first call, so reified statements added to the model
            // afterwards are not seen.
            this.reifiedTitles = new HashMap<>();
            Property titleProperty = model.getProperty("http://purl.org/dc/terms/title");
            for (RSIterator i = model.listReifiedStatements(); i.hasNext();) {
               ReifiedStatement rs = (ReifiedStatement) i.next();
               // Reified statements whose object is a literal carry no URI and are skipped.
               if (rs.getStatement().getObject().isResource()) {
                  Resource jenaResource = rs.getStatement().getObject().asResource();
                  Statement ts = rs.getProperty(titleProperty);
                  if (ts != null) {
                     String title = ts.getObject().asLiteral().getLexicalForm();
                     // When several reified statements share an object URI, the title met last in
                     // iteration replaces the earlier ones. The resource and name arguments play
                     // no part in the lookup.
                     reifiedTitles.put(jenaResource.getURI(), title);
                  }
               }
            }
         }
         // Returns null when no reified statement with a title points at the URI; uri must not be
         // null.
         return this.reifiedTitles.get(uri.toString());
      }
   }

   private static class JsonReificationHelperImpl implements ReificationHelper {

      private final Map<IExtendedResource, JSONObject> mappings;

      public JsonReificationHelperImpl(Map<IExtendedResource, JSONObject> mappings) {
         // A null map becomes an empty one, so every lookup then returns null instead of failing.
         if (mappings == null) {
            this.mappings = Collections.emptyMap();
         }
         else {
            this.mappings = mappings;
         }
      }

      @Override
      public String getReifiedTitle(IExtendedResource resource, QName name, URI uri) {
         JSONObject jsonObject = mappings.get(resource);
         if (jsonObject == null) {
            return null;
         }
         // The JSON key is the prefix, a colon and the local part; for example prefix "dcterms"
         // with local part "subject" gives "dcterms:subject".
         Object value = jsonObject.opt(name.getPrefix() + ":" + name.getLocalPart());
         if (value instanceof JSONObject) {
            // is a reference? then the reified title is in its dcterms:title
            final JSONObject object = (JSONObject) value;
            // A value that wraps an rdf:Seq array is searched like a plain array of links.
            Object sequence = object.opt("rdf:Seq");
            if (sequence instanceof JSONArray) {
               // multiple reified properties in a sequence
               return getReifiedTitle(name, uri, (JSONArray) sequence);
            }
            else if (uri.toString().equals(object.opt("rdf:resource"))) {
               return object.optString("dcterms:title");
            }
            else {
               // cannot find it
               return null;
            }
         }
         else if (value instanceof JSONArray) {
            return getReifiedTitle(name, uri, (JSONArray) value);
         }
         else {
            return null;
         }
      }

      /**
       * Scans the links in order, and the first object whose rdf:resource equals the URI supplies
       * the title; entries that are not objects are skipped.
       */
      private String getReifiedTitle(QName name, URI uri, JSONArray array) {
         for (Object object : array) {
            if (object instanceof JSONObject) {
               JSONObject link = (JSONObject) object;
               if (uri.toString().equals(link.opt("rdf:resource"))) {
                  return link.optString("dcterms:title");
               }
            }
         }
         return null;
      }
   }

   protected interface ReificationHelper {

      public String getReifiedTitle(IExtendedResource resource, QName name, URI uri);
   }
}
