/*
 * Maps deliverable types to Jira issue version fields and lists the deliverable URIs of the
 * versions an issue holds in the matching field.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.process.links;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.app.jira_cloud.broker.JiraURIFactory;
import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.Version;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class Deliverables {

   public static String getVersionField(DeliverableType deliverableType) {
      // FOUND_IN maps to the "versions" field and every other type, null included, maps to
      // "fixVersions".
      return deliverableType == DeliverableType.FOUND_IN ? "versions" : "fixVersions";
   }

   public static Collection<String> getVersionFields(Collection<DeliverableType> deliverableTypes) {
      // Collected into a set, so types sharing a field give one entry; two non-FOUND_IN types
      // yield only "fixVersions".
      return deliverableTypes.stream().map(Deliverables::getVersionField).collect(Collectors.toSet());
   }

   public static List<URI> getDeliverables(Issue issue, DeliverableType deliverableType, Supplier<JiraURIFactory> uriFactory) {
      List<Version> versions = issue.getFields().getVersionsOfField(getVersionField(deliverableType));
      // No versions in the field returns an empty list without calling the supplier; otherwise the
      // factory is fetched once and each version ID becomes a deliverable URI.
      if ((versions == null) || versions.isEmpty()) {
         return Collections.emptyList();
      }
      var suppliedFactory = uriFactory.get();
      return versions.stream().map(version -> suppliedFactory.getDeliverable(version.getId())).toList();
   }

   /**
    * Only static members, so no instances are created.
    */
   private Deliverables() {
   }

}
