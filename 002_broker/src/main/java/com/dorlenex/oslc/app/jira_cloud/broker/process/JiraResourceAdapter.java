/*
 * Adapts a Jira issue, held as the artifact of an ApplicationArtifact, to the broker's OSLC
 * resource view. Property filling copies issue fields onto a JiraResource and turns people into
 * person URIs. For change requests it also derives the closed, fixed and in-progress flags from
 * the status category. Each getLinks call reads links live from the issue's remote links. The
 * compact view combines a key-and-label title, two preview URIs and a proxied issue-type icon, and
 * updates are handed to IssueUpdater.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.process;

import com.dorlenex.oslc.app.jira_cloud.broker.JiraBroker;
import com.dorlenex.oslc.app.jira_cloud.broker.JiraURIFactory;
import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.cm.model.JiraChangeRequest;
import com.dorlenex.oslc.app.jira_cloud.broker.core.model.JiraResource;
import com.dorlenex.oslc.app.jira_cloud.broker.process.links.OslcRemoteLinks;
import com.dorlenex.oslc.app.jira_cloud.broker.utils.JiraSanitizers;
import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.IssueFields;
import com.dorlenex.oslc.app.jira_cloud.client.model.IssueStatus;
import com.dorlenex.oslc.app.jira_cloud.client.model.JiraNamedObject;
import com.dorlenex.oslc.app.jira_cloud.client.model.StatusCategory;
import com.dorlenex.oslc.app.jira_cloud.client.model.User;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetRemoteLinks;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.URIFactory;
import com.dorlenex.oslc.broker.process.ArtifactAdapter;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ResourceDiff;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.Preview;

public class JiraResourceAdapter extends ArtifactAdapter<JiraResource> {

   /**
    * An issue counts as done only when its status category key is exactly "done"; a null category
    * or any other key, such as "indeterminate", gives false.
    */
   private static final boolean isDone(StatusCategory category) {
      if ((category != null) && "done".equals(category.getKey())) {
         return true;
      }
      return false;
   }

   /**
    * Walks fields, status and status category, returning false as soon as any of them is null, so
    * an issue without status data is never treated as done.
    */
   private static final boolean isDone(Issue issue) {
      IssueFields fields = issue.getFields();
      if (fields != null) {
         IssueStatus status = fields.getStatus();
         if (status != null) {
            return isDone(status.getStatusCategory());
         }
      }
      return false;
   }

   JiraResourceAdapter(ApplicationArtifact artifact, Class<? extends JiraResource> resourceClass) {
      // The raw Class cast lets a subclass type of JiraResource be handed to a superclass that is
      // typed on JiraResource itself.
      super(artifact, (Class) resourceClass);
   }

   Issue getIssue() {
      // Every other method reads the issue through this cast, so the wrapped artifact must be an
      // Issue or a ClassCastException follows.
      return (Issue) getApplicationArtifact().getArtifact();
   }

   @Override
   public String getETag() {
      // The ETag is the update time in epoch milliseconds, falling back to the creation time and
      // then to "0"; for example an updated time of 5000 ms gives "5000", so any edit that moves
      // the updated time changes the ETag.
      IssueFields fields = getIssue().getFields();
      Date updated = fields.getUpdated();
      if (updated != null) {
         return String.valueOf(updated.getTime());
      }
      Date created = fields.getCreated();
      if (created != null) {
         return String.valueOf(created.getTime());
      }
      return String.valueOf(0);
   }

   @Override
   public String getContainerId() {
      // Fields and project must be present, since a null project makes the getId call throw a
      // NullPointerException.
      return getIssue().getFields().getProject().getId();
   }

   @Override
   public List<DirectedLink> getLinks() {
      // Runs with the current user's Jira client, fetching the issue's remote links by key and
      // keeping only those that OslcRemoteLinks.fromRemote can convert; the URI factory is passed
      // as a supplier, so it is looked up only when a link needs deliverable URIs.
      return JiraClients.callAsCurrentUser(client -> {
         Issue issue = getIssue();
         URI uri = JiraClients.apiBuilder().path("/rest/api/3/issue/{issue}/remotelink").build(issue.getKey());
         Supplier<JiraURIFactory> uriFactory = () -> JiraBroker.getInstance().getURIFactory();
         return new GetRemoteLinks(client, uri).call().stream()
               .map(remoteLink -> OslcRemoteLinks.fromRemote(issue, remoteLink, uriFactory))
               .flatMap(Optional::stream)
               .toList();
      });
   }

   @Override
   public void fillResourceProperties(JiraResource resource) {

      Issue issue = getIssue();
      IssueFields fields = issue.getFields();
      URIFactory uriFactory = Broker.getInstance().getURIFactory();

      // Component, version, fix-version and label lists are read without null checks, so the
      // fields object must supply them even when empty; version names pass through
      // JiraSanitizers.versionName first.
      fields.getComponents().stream().map(JiraNamedObject::getName).forEach(resource::addComponent);
      fields.getVersions().stream().map(JiraSanitizers::versionName).forEach(resource::addAffectsVersion);
      fields.getFixVersions().stream().map(JiraSanitizers::versionName).forEach(resource::addFixVersion);
      fields.getLabels().forEach(resource::addLabel);

      // The issue key serves as both the short title and the short ID.
      resource.setShortTitle(issue.getKey());
      resource.setShortId(issue.getKey());
      resource.addDctermsType(fields.getIssueType().getName());
      // Priority and resolution may be absent, so they are set only when present and otherwise
      // left untouched on the resource.
      Optional.ofNullable(fields.getPriority()).map(JiraNamedObject::getName).ifPresent(resource::setPriority);
      Optional.ofNullable(fields.getResolution()).map(JiraNamedObject::getName).ifPresent(resource::setResolution);

      resource.setCreated(fields.getCreated());
      resource.setDueDate(fields.getDueDate());
      resource.setModified(fields.getUpdated());
      resource.setEstimate(fields.getTimeEstimate());
      resource.setTimeSpent(fields.getTimeSpent());
      resource.setResolutionDate(fields.getResolutionDate());
      resource.setOriginalEstimate(fields.getTimeOriginalEstimate());

      // Users become person URIs through their ID, and a missing user adds nothing; the assignee
      // is recorded both as contributor and as assignee.
      getPersonLocation(fields.getCreator(), uriFactory).ifPresent(resource::addCreator);
      getPersonLocation(fields.getReporter(), uriFactory).ifPresent(resource::setReporter);
      getPersonLocation(fields.getAssignee(), uriFactory).ifPresent(uri -> {
         resource.addContributor(uri);
         resource.setAssignee(uri);
      });

      // Change-request state is added only for JiraChangeRequest resources.
      if (resource instanceof JiraChangeRequest changeRequest) {
         fillChangeRequestProperties(changeRequest);
      }
   }

   private Optional<URI> getPersonLocation(User user, URIFactory uriFactory) {
      // Empty when the user is null or getId returns null, since Optional.map turns a null result
      // into an empty Optional.
      return Optional.ofNullable(user).map(User::getId).map(uriFactory::getPerson);
   }

   private void fillChangeRequestProperties(JiraChangeRequest resource) {
      IssueFields fields = getIssue().getFields();
      IssueStatus status = fields.getStatus();
      // Without a status the method returns before setting the status name or any of the closed,
      // fixed and in-progress flags.
      if (status == null) {
         return;
      }
      StatusCategory category = status.getStatusCategory();
      resource.setStatus(status.getName());
      // A done category marks the request closed and fixed and uses the last update time as close
      // date; any other category clears both flags and sets in-progress only for the
      // "indeterminate" key, so a null category means not in progress.
      if (isDone(category)) {
         resource.setClosed(true);
         resource.setFixed(true);
         resource.setInProgress(false);
         resource.setCloseDate(fields.getUpdated());
      } else {
         resource.setFixed(false);
         resource.setClosed(false);
         resource.setInProgress((category != null) && "indeterminate".equals(category.getKey()));
      }
   }

   @Override
   public ArtifactAdapter<JiraResource> updateArtifact(List<DirectedLink> existingLinks, ResourceDiff<JiraResource> resourceDiff) {
      // The updater receives this adapter, the current links and the diff, and the adapter its
      // call returns becomes the result.
      return new IssueUpdater(this, existingLinks, resourceDiff).call();
   }

   @Override
   public Compact getCompact() {
      IssueFields fields = getIssue().getFields();

      // basic properties
      Compact compact = new Compact();
      compact.setTitle(getCompactTitle());

      // previews
      String issueKey = getIssue().getKey();
      JiraURIFactory uriFactory = JiraBroker.getInstance().getURIFactory();
      // Both preview URIs are derived from the issue key; the small preview hints 60em by 15em and
      // the large one 60em by 30em.
      URI smallDocument = uriFactory.getIssueSmallPreview(issueKey);
      URI largeDocument = uriFactory.getIssueLargePreview(issueKey);
      compact.setSmallPreview(createPreview(smallDocument, "60em", "15em"));
      compact.setLargePreview(createPreview(largeDocument, "60em", "30em"));

      // icon
      String iconUrl = fields.getIssueType().getIconUrl();
      // The icon is set only for a non-empty issue-type icon URL, and it points at the broker's
      // proxy URI for that URL rather than the URL itself.
      if (Strings.nonEmpty(iconUrl)) {
         URI proxyUri = uriFactory.getProxyIcon(iconUrl);
         compact.setIcon(proxyUri);
      }

      return compact;
   }

   private String getCompactTitle() {
      // Done issues get the title wrapped in <s> tags, so key P-1 with label Fix login renders as
      // "<s>P-1: Fix login</s>" and otherwise as "P-1: Fix login"; the label comes from the
      // application artifact's resource, not the issue fields.
      boolean isDone = isDone(getIssue());
      StringBuilder buffer = new StringBuilder();
      if (isDone) {
         buffer.append("<s>");
      }
      buffer.append(getIssue().getKey());
      buffer.append(": ");
      buffer.append(getApplicationArtifact().getResource().getLabel());
      if (isDone) {
         buffer.append("</s>");
      }
      return buffer.toString();
   }

   private Preview createPreview(URI document, String widthHint, String heightHint) {
      // Width and height hints are stored exactly as given.
      Preview smallPreview = new Preview();
      smallPreview.setHintHeight(heightHint);
      smallPreview.setHintWidth(widthHint);
      smallPreview.setDocument(document);
      return smallPreview;
   }
}
