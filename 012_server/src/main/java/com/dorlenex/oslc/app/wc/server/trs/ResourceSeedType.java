/*
 * Enumerates the kinds of resource a TRS seed can point at, each with a stable integer id and a
 * way to build its OSLC URI from a seed string. The ids travel inside ResourceSeed and serialized
 * events, and valueOfId maps them back through the TYPES table filled once at class load.
 * fromObjectReference and seedOf connect Windchill objects to seeds.
 */
package com.dorlenex.oslc.app.wc.server.trs;

import com.dorlenex.oslc.app.wc.server.am.AmURIFactory;
import com.dorlenex.oslc.app.wc.server.am.model.WindchillPart;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeNotice;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeObject;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeRequest;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillProblemReport;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.process.ProcessURIFactory;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import wt.change2.WTChangeIssue;
import wt.change2.WTChangeOrder2;
import wt.change2.WTChangeRequest2;
import wt.fc.ObjectReference;
import wt.part.WTPart;

/**
 * Ids are grouped by area: 0-7 for parts and configuration, 100-107 for change objects, 200-201
 * for process and core, and 900 for products. They must stay distinct, because TYPES keeps only
 * the last constant registered for an id.
 */
public enum ResourceSeedType {

   PART(0) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return AmURIFactory.getInstance().getVersionResource(resourceSeed);
      }

   },

   PART_RESOURCE_SHAPE(1) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return AmURIFactory.getInstance().getAMResourceShape(WindchillPart.class.getSimpleName(), resourceSeed);
      }

   },

   /**
    * This constant, the baseline and component shape constants and ACCESS_CONTEXT_LIST ignore
    * resourceSeed and return a fixed URI.
    */
   STREAM_RESOURCE_SHAPE(2) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return ConfigURIFactory.getInstance().getStreamResourceShape();
      }

   },

   BASELINE_RESOURCE_SHAPE(3) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return ConfigURIFactory.getInstance().getBaselineResourceShape();
      }

   },

   CONFIGURATION(4) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return ConfigURIFactory.getInstance().getConfiguration(resourceSeed);
      }

   },

   COMPONENT(5) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return ConfigURIFactory.getInstance().getComponent(resourceSeed);
      }
   },

   COMPONENT_RESOURCE_SHAPE(6) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return ConfigURIFactory.getInstance().getComponentResourceShape();
      }
   },

   CONFIGURATION_SELECTIONS(7) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         // The selections URI is derived from the configuration URI of the same seed.
         ConfigURIFactory uriFactory = ConfigURIFactory.getInstance();
         return uriFactory.getConfigurationSelections(uriFactory.getConfiguration(resourceSeed));
      }
   },

   CHANGE_REQUEST(100) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return CmURIFactory.getInstance().getChangeRequest(resourceSeed);
      }

   },

   CHANGE_REQUEST_RESOURCE_SHAPE(101) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return CmURIFactory.getInstance().getCMResourceShape(WindchillChangeRequest.class.getSimpleName(), resourceSeed);
      }

   },

   CHANGE_NOTICE(102) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return CmURIFactory.getInstance().getChangeNotice(resourceSeed);
      }

   },

   CHANGE_NOTICE_RESOURCE_SHAPE(103) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return CmURIFactory.getInstance().getCMResourceShape(WindchillChangeNotice.class.getSimpleName(), resourceSeed);
      }

   },

   CHANGE_OBJECT_RESOURCE_SHAPE(104) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return CmURIFactory.getInstance().getCMResourceShape(WindchillChangeObject.class.getSimpleName(), resourceSeed);
      }

   },

   DELIVERABLE(105) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return CmURIFactory.getInstance().getDeliverable(resourceSeed);
      }

   },

   PROBLEM_REPORT(106) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return CmURIFactory.getInstance().getProblemReport(resourceSeed);
      }

   },

   PROBLEM_REPORT_RESOURCE_SHAPE(107) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return CmURIFactory.getInstance().getCMResourceShape(WindchillProblemReport.class.getSimpleName(), resourceSeed);
      }

   },

   PROJECT_AREA(200) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return ProcessURIFactory.getInstance().getProjectArea(resourceSeed);
      }
   },

   ACCESS_CONTEXT_LIST(201) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         return CoreURIFactory.getInstance().getAccessContextList();

      }

   },

   PRODUCT(900) {

      @Override
      public URI getResourceURL(String resourceSeed) {
         // PRODUCT seeds only carry product events through the queue. TrsEventQueueEntryConsumer
         // routes them to consumeProductEvent before anything is stored, and asking for their URL
         // throws IllegalAccessError.
         throw new IllegalAccessError("Product event type must not be used in TRS stores.");
      }

   };

   // map to retrieve seed type by id
   final static Map<Integer, ResourceSeedType> TYPES = new HashMap<>();

   static {
      // Runs after all constants exist, because enum constants are initialized before later static
      // fields. A duplicate id would silently replace the earlier entry.
      for (ResourceSeedType type : values()) {
         TYPES.put(type.getId(), type);
      }
   }

   private int id;

   ResourceSeedType(int id) {
      this.id = id;
   }

   /**
    * A null or unlisted id, for example 108, finds nothing in TYPES and throws
    * IllegalArgumentException rather than returning null.
    */
   public static ResourceSeedType valueOfId(Integer id) {
      ResourceSeedType type = TYPES.get(id);
      if (type == null) {
         throw new IllegalArgumentException("Unknown id for ResourceSeedType enumeration: " + id);
      }
      return type;
   }

   /**
    * Matches the referenced class exactly with ==, so a subclass of these four Windchill types is
    * not recognised and throws.
    */
   public static ResourceSeedType fromObjectReference(ObjectReference objectReference) {
      Class<?> clazz = objectReference.getReferencedClass();
      if (clazz == WTChangeRequest2.class) {
         return CHANGE_REQUEST;
      }
      if (clazz == WTChangeOrder2.class) {
         return CHANGE_NOTICE;
      }
      if (clazz == WTChangeIssue.class) {
         return PROBLEM_REPORT;
      }
      if (clazz == WTPart.class) {
         return PART;
      }
      throw new IllegalArgumentException("Unknown ResourceSeedType for object reference: " + objectReference);
   }

   public int getId() {
      return id;
   }

   public abstract URI getResourceURL(String resourceSeed);

   /**
    * The seed records this constant's id as its type, which is how valueOfId recovers the constant
    * later.
    */
   public ResourceSeed seedOf(String id, Optional<String> projectArea) {
      return ResourceSeed.of(id, this.id, projectArea);
   }

}
