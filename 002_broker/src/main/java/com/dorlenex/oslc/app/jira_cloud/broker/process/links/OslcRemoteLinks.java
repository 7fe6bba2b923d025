/*
 * Converts between OSLC links and Jira remote links. toRemote writes a link as a remote link
 * tagged with a fixed application type, with the link type's property definition as relationship
 * and the link target as the remote object. fromRemote reads back only remote links of that
 * application type and matches the relationship to a supported LinkType. It yields a DirectedLink
 * whose source is the remote link's self URI, which getRemoteLinkSelf later returns. A remote link
 * that fails any check gives an empty result instead of an exception.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.process.links;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableLink;
import com.dorlenex.oslc.app.jira_cloud.broker.JiraURIFactory;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.RemoteLink;
import com.dorlenex.oslc.app.jira_cloud.client.model.RemoteLinkApplication;
import com.dorlenex.oslc.app.jira_cloud.client.model.RemoteLinkObject;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.server.process.deliverables.DeliverableTypeMappingStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableTypeMappingStoreException;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OslcRemoteLinks {

   private static final Logger LOGGER = LoggerFactory.getLogger(OslcRemoteLinks.class);
   /**
    * Marks remote links written by toRemote; fromRemote skips every remote link whose application
    * type differs.
    */
   private static final String APPLICATION_TYPE = "com.dorlenex.oslc.app.jira";

   public static RemoteLink toRemote(LinkType linkType, Link link, URI icon) {
      // The application name is the link type's English title in lower case.
      String applicationName = linkType.getTitle(List.of(Locale.ENGLISH)).toLowerCase();
      String targetTitle = getStorageTitle(linkType, link);
      String targetUrl = link.getValue().toString();
      return RemoteLink.builder()
            .application(applicationName, APPLICATION_TYPE)
            .object(targetTitle, targetUrl)
            .objectIcon(icon.toString())
            .relationship(linkType.getPropertyDefinition().toString())
            .build();
   }

   private static String getStorageTitle(LinkType linkType, Link link) {
      String title = link.getLabel();
      // An unlabelled link gets a localized "unnamed resource" text built from the target type's
      // title in the current locales; a label longer than 255 characters is cut to its first 254,
      // so a 300-character label is stored as 254 characters.
      if (Strings.isEmpty(title)) {
         String targetTypeName = linkType.getTargetType().getTitle(Locales.getLocales());
         return NLS.bind(Messages.getInstance().OslcRemoteLinks_UNNAMED_RESOURCE, targetTypeName);
      } else {
         return title.length() > 255 ? title.substring(0, 254) : title;
      }
   }

   public static Optional<DirectedLink> fromRemote(Issue issue, RemoteLink remoteLink, Supplier<JiraURIFactory> uriFactory) {
      // check application type
      RemoteLinkApplication application = remoteLink.getApplication();
      // Checks run in order (application, relationship, link type, object, URL) and the first
      // failure returns empty; missing application data is logged only at debug level, a foreign
      // application type is skipped silently, and later failures are logged as warnings.
      if ((application == null) || Strings.isEmpty(application.getType())) {
         // ignore unknown application type
         LOGGER.debug("Empty application in remote link {}", remoteLink);
         return Optional.empty();
      }
      if (!APPLICATION_TYPE.equals(application.getType())) {
         // ignore different applications
         return Optional.empty();
      }

      // check relationship URI
      String relationship = remoteLink.getRelationship();
      if (Strings.isEmpty(relationship)) {
         // ignore unknown relationship
         LOGGER.warn("Empty relationship in remote link {}", remoteLink);
         return Optional.empty();
      }
      URI propertyDefinition;
      try {
         // URI.create rejects a malformed relationship string with IllegalArgumentException, which
         // ends the conversion instead of propagating.
         propertyDefinition = URI.create(relationship);
      } catch (IllegalArgumentException e) {
         LOGGER.warn("Unknown relationship '{}' in remote link {}", relationship, remoteLink);
         return Optional.empty();
      }
      // The first supported LinkType with an equal property definition is used.
      Optional<LinkType> linkType = LinkType.supportedValues().stream().filter(lt -> lt.getPropertyDefinition().equals(propertyDefinition)).findFirst();
      if (linkType.isEmpty()) {
         LOGGER.warn("Unsupported relationship '{}' in remote link {}", relationship, remoteLink);
         return Optional.empty();
      }

      // create the target object
      RemoteLinkObject object = remoteLink.getObject();
      if (object == null) {
         LOGGER.warn("Empty object in remote link {}", remoteLink);
         return Optional.empty();
      }
      Link target;
      try {
         // RuntimeException is caught so that a null URL and a malformed URL both end in an empty
         // result.
         target = new Link(URI.create(object.getUrl()), object.getTitle());
      } catch (RuntimeException e) {
         LOGGER.warn("Illegal URL {} in in remote link {}", object.getUrl(), remoteLink);
         return Optional.empty();
      }

      // convert the remote link to a directed link
      DirectedLink directedLink = fromRemote(issue, remoteLink, linkType.get(), target, uriFactory);
      return Optional.of(directedLink);
   }

   private static DirectedLink fromRemote(Issue issue, RemoteLink remoteLink, LinkType linkType, Link target,
         Supplier<JiraURIFactory> uriFactory) {
      DirectedLink directedLink = new DirectedLink();
      // The target starts as a plain link; it is replaced by a DeliverableLink carrying the
      // issue's deliverable URIs only when the project maps this link's source range and property
      // definition to a deliverable type and the issue holds versions in that type's field.
      directedLink.setPropertyDefinition(linkType.getPropertyDefinition());
      directedLink.setTarget(target);
      String projectId = issue.getFields().getProject().getId();
      try {
         DeliverableTypeMappingStore.getInstance()
               .getDeliverableType(projectId, linkType.getSourceRange(), linkType.getPropertyDefinition())
               .ifPresent(deliverableType -> {
                  List<URI> deliverables = Deliverables.getDeliverables(issue, deliverableType, uriFactory);
                  if (!deliverables.isEmpty()) {
                     directedLink.setTarget(new DeliverableLink(target.getValue(), target.getLabel(), deliverables));
                  }
               });
      } catch (DeliverableTypeMappingStoreException e) {
         // A failing mapping store is logged and the plain target is kept, so reading links
         // continues.
         LOGGER.warn("An error occurred while reading the deliverable type mappings on project {}", projectId, e);
      }
      // The self URI is stored as source so the Jira remote link can be found again through
      // getRemoteLinkSelf; unlike the target URL it is not caught, so a malformed self value makes
      // URI.create throw out of this method.
      directedLink.setSource(URI.create(remoteLink.getSelf()));
      return directedLink;
   }

   /**
    * Retrieves the URI that identifies the remote link in the Jira backend. This is stored as the "source" value of the
    * directed link.
    *
    * @param directedLink Directed link to extract the URI from.
    * @return The optional remote link URI.
    */
   public static Optional<URI> getRemoteLinkSelf(DirectedLink directedLink) {
      return Optional.ofNullable(directedLink.getSource());
   }

   /**
    * Only static members, so no instances are created.
    */
   private OslcRemoteLinks() {
   }

}
