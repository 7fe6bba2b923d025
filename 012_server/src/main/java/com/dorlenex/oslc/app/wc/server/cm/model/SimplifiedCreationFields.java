/*
 * For each creatable change type, lists the Windchill attribute names and the OSLC property URIs
 * that are kept when simplified creation dialogs are enabled. Each entry also records the
 * Windchill interface and the OSLC class it applies to. Lookup by either class returns the
 * matching entry, or null when none matches.
 */
package com.dorlenex.oslc.app.wc.server.cm.model;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import wt.change2.ChangeIssue;
import wt.change2.ChangeOrder2;
import wt.change2.ChangeRequest2;

public enum SimplifiedCreationFields {

   CHANGE_REQUEST(new HashSet<>(Arrays.asList("name", "containerReference")),
         new HashSet<>(Arrays.asList(URI.create("http://namespaces.dorlenex.com/windchill/cm/1.0#name"))),
         ChangeRequest2.class, WindchillChangeRequest.class),

   /**
    * The change notice entry also keeps complexity, which WTChangeOrder2Factory always stages,
    * falling back to a default value when the request omits it.
    */
   CHANGE_NOTICE(new HashSet<>(Arrays.asList("name", "theChangeNoticeComplexity", "containerReference")),
         new HashSet<>(Arrays.asList(URI.create("http://namespaces.dorlenex.com/windchill/cm/1.0#name"))),
         ChangeOrder2.class, WindchillChangeNotice.class),

   PROBLEM_REPORT(new HashSet<>(Arrays.asList("name", "containerReference")),
         new HashSet<>(Arrays.asList(URI.create("http://namespaces.dorlenex.com/windchill/cm/1.0#name"))),
         ChangeIssue.class, WindchillProblemReport.class);

   /**
    * Compared with the keys of the factory's attribute map; any staged attribute not in this set
    * is dropped before values are written.
    */
   private Set<String> windchillAttributes;
   private Set<URI> oslcPropertyDefinitions;
   private Class<?> windchillClassName;
   private Class<?> oslcClassName;

   private SimplifiedCreationFields(Set<String> windchillAttributes, Set<URI> oslcPropertyDefinitions, Class<?> windchillClassName, Class<?> oslcClassName) {
      this.windchillAttributes = windchillAttributes;
      this.oslcPropertyDefinitions = oslcPropertyDefinitions;
      this.windchillClassName = windchillClassName;
      this.oslcClassName = oslcClassName;
   }

   public Set<String> getWindchillAttributes() {
      return windchillAttributes;
   }

   public Set<URI> getOslcPropertyDefinitions() {
      return oslcPropertyDefinitions;
   }

   private Class<?> getWindchillClass() {
      return windchillClassName;
   }

   private Class<?> getOslcClass() {
      return oslcClassName;
   }

   /**
    * Class.equals is an identity test, so only the exact interface matches; passing an
    * implementing class such as WTChangeIssue returns null. WTChangeItemFactory uses the result
    * immediately, so it must receive one of the three interfaces listed here.
    */
   public static SimplifiedCreationFields fromWindchillClass(Class<?> value) {
      for (SimplifiedCreationFields fields : values()) {
         if (fields.getWindchillClass().equals(value)) {
            return fields;
         }
      }
      return null;
   }

   /**
    * Same exact-class rule, applied to the OSLC resource class; returns null when there is no
    * match.
    */
   public static SimplifiedCreationFields fromOslcClass(Class<?> value) {
      for (SimplifiedCreationFields fields : values()) {
         if (fields.getOslcClass().equals(value)) {
            return fields;
         }
      }
      return null;
   }

}
