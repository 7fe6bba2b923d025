/*
 * Serves Jira project versions as deliverables, fetching one version by ID or paging through all
 * versions of a project with the current user's Jira client. Each version becomes a Deliverable
 * whose identifier is the version ID and whose title and description are the sanitized version
 * name and description. Jira errors are wrapped in DeliverableStoreException, except that a 404 on
 * a single lookup means the deliverable does not exist.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.process.deliverables;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.utils.JiraSanitizers;
import com.dorlenex.oslc.app.jira_cloud.client.model.Version;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetVersion;
import com.dorlenex.oslc.app.jira_cloud.client.requests.SearchVersions;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.process.deliverables.DeliverableStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableStoreException;

import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

public class JiraDeliverableStore extends DeliverableStore {

   /**
    * Page size for project version searches; being static, a change affects every store instance
    * and every later collectDeliverables call.
    */
   private static int searchVersionsPagesize = 1000;

   public static void setSearchVersionsPagesize(int size) {
      searchVersionsPagesize = size;
   }

   @Override
   public Optional<Deliverable> getDeliverable(String deliverableId) throws DeliverableStoreException {
      try {
         return JiraClients.callAsCurrentUser(client -> {
            URI uri = JiraClients.apiBuilder().path("/rest/api/3/version/{version}").build(deliverableId);
            Version version = new GetVersion(client, uri).call().getEntity();
            return Optional.of(createDeliverable(version));
         });
      } catch (OslcWebApplicationException e) {
         // A 404 is reported as an empty Optional rather than an error; every other status is
         // wrapped and thrown.
         if (Response.Status.NOT_FOUND.getStatusCode() == e.getResponse().getStatus()) {
            return Optional.empty();
         }
         throw JiraClients.wrap(e, DeliverableStoreException::new);
      }
   }

   @Override
   public void collectDeliverables(String projectAreaId, Consumer<Deliverable> consumer) throws DeliverableStoreException {
      try {
         JiraClients.callAsCurrentUser(client -> {
            URI uri = JiraClients.apiBuilder().path("/rest/api/3/project/{project}/version").build(projectAreaId);
            // Each page of versions is converted and passed to the consumer; if the consumer
            // throws CancellationException the page callback returns false instead of true, and
            // that result goes to collectAll.
            new SearchVersions(client, uri, searchVersionsPagesize).collectAll(versions -> {
               try {
                  versions.stream().map(JiraDeliverableStore::createDeliverable).forEach(consumer);
                  return true;
               } catch (CancellationException e) {
                  return false;
               }
            });
            // The client call requires a return value, but all results reach the caller only
            // through the consumer.
            return null;
         });
      } catch (OslcWebApplicationException e) {
         throw JiraClients.wrap(e, DeliverableStoreException::new);
      }
   }

   private static Deliverable createDeliverable(Version version) {
      Deliverable deliverable = new Deliverable();
      deliverable.setIdentifier(version.getId());
      deliverable.setTitle(JiraSanitizers.versionName(version));
      deliverable.setDescription(JiraSanitizers.versionDescription(version));
      return deliverable;
   }
}
