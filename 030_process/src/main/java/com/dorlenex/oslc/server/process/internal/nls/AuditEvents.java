/*
 * Builds the audit events recorded for process-scheme creation, deletion and updates, scheme
 * policy changes, project-scheme association, configuration-management toggling and artifact-type
 * mapping changes. Each public factory gets localized labels from Messages and starts an
 * AuditEvent builder with an event title. It then adds plain attributes or old/new value pairs and
 * builds the event. The scheme events share one helper, so each of them points at the affected
 * scheme by title only. The update events add a changed value only for attributes that actually
 * differ.
 */
package com.dorlenex.oslc.server.process.internal.nls;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.audit.model.AuditEvent.AuditEventBuilder;
import com.dorlenex.oslc.server.core.nls.Article;
import com.dorlenex.oslc.server.core.nls.Term;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicies;
import com.dorlenex.oslc.server.process.scheme.NativeLinks;
import com.dorlenex.oslc.server.process.scheme.model.FriendPolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessScheme;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicySet;
import com.dorlenex.oslc.server.process.types.ResourceTypeChange;
import com.dorlenex.solstice.core.util.NLS;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.lyo.oslc4j.core.model.Link;

/**
 * NLS Audit Events
 */
public class AuditEvents {

   /**
    * The affected link has a null URI and only the scheme title, so the event identifies the
    * scheme by its title alone.
    */
   private static AuditEventBuilder schemeEventBuilder(String eventTitle, ProcessScheme scheme) {
      return AuditEvent.builder(eventTitle)
         .affects(new Link(null, scheme.getTitle()));
   }

   public static AuditEvent schemeCreated(ProcessScheme scheme) {
      Messages messages = Messages.getInstance();
      return schemeEventBuilder(messages.AuditEvents_EVENT_SCHEME_CREATED, scheme)
         .build();
   }

   public static AuditEvent schemeDeleted(ProcessScheme scheme) {
      Messages messages = Messages.getInstance();
      return schemeEventBuilder(messages.AuditEvents_EVENT_SCHEME_DELETED, scheme)
         .build();
   }

   /**
    * A changed title is recorded as an old/new pair; an unchanged title is still added as a plain
    * attribute, so the event always names the scheme. The default flag is added only when it
    * flips.
    */
   public static AuditEvent schemeChanged(ProcessScheme oldScheme, ProcessScheme newScheme) {
      Messages messages = Messages.getInstance();
      AuditEventBuilder builder = schemeEventBuilder(messages.AuditEvents_EVENT_SCHEME_UPDATED, newScheme);
      if (!Objects.equals(oldScheme.getTitle(), newScheme.getTitle())) {
         builder.changedValue(messages.AuditEvents_ATTRIBUTE_TITLE, oldScheme.getTitle(), newScheme.getTitle());
      } else {
         builder.attribute(messages.AuditEvents_ATTRIBUTE_TITLE, newScheme.getTitle());
      }
      if (oldScheme.isDefaultScheme() != newScheme.isDefaultScheme()) {
         builder.changedValue(messages.AuditEvents_ATTRIBUTE_IS_DEFAULT, oldScheme.isDefaultScheme(),
            newScheme.isDefaultScheme());
      }
      return builder.build();
   }

   /**
    * Compares the whole old policy set with the single new scheme policy. An absent old scheme
    * policy is handed to ProcessSchemePolicies. A null flag on the new policy counts as false
    * because of Boolean.TRUE.equals. For example, with no old policy and privateLinking=true on
    * the new one, the event records whatever old value isPrivateLinking derives and true.
    */
   public static AuditEvent schemePolicyChanged(ProcessScheme scheme, ProcessSchemePolicySet oldPolicies,
      ProcessSchemePolicy newPolicy) {
      Messages messages = Messages.getInstance();
      AuditEventBuilder builder = schemeEventBuilder(messages.AuditEvents_EVENT_SCHEME_UPDATED, scheme);

      // private linking and strict linking
      Optional<ProcessSchemePolicy> oldSchemePolicy = oldPolicies.getSchemePolicy();
      boolean oldPrivateLinking = ProcessSchemePolicies.isPrivateLinking(oldSchemePolicy);
      boolean newPrivateLinking = Boolean.TRUE.equals(newPolicy.isPrivateLinking());
      if (oldPrivateLinking != newPrivateLinking) {
         builder.changedValue(messages.AuditEvents_ATTRIBUTE_PRIVATE_LINKING, oldPrivateLinking, newPrivateLinking);
      }
      boolean oldStrictLinking = ProcessSchemePolicies.isStrictLinking(oldSchemePolicy);
      boolean newStrictLinking = Boolean.TRUE.equals(newPolicy.isStrictLinking());
      if (!Objects.equals(oldStrictLinking, newStrictLinking)) {
         builder.changedValue(messages.AuditEvents_ATTRIBUTE_STRICT_LINKING, oldStrictLinking, newStrictLinking);
      }

      // native links
      NativeLinks.getChanges(oldSchemePolicy.orElse(new ProcessSchemePolicy()), newPolicy).forEach(change -> {
         // Each native-link change becomes its own changed value, titled with its native link
         // type. A missing old scheme policy is compared as an empty ProcessSchemePolicy, and an
         // absent previous or current link type is recorded as null.
         String title = NLS.bind(messages.AuditEvents_ATTRIBUTE_NATIVE_LINK_TYPE, change.getNativeLinkType());
         builder.changedValue(title, change.getPreviousLinkType().orElse(null), change.getCurrentLinkType().orElse(null));
      });

      // friend policies
      Set<URI> oldDisabledFriends = new TreeSet<URI>();
      // Both sets are TreeSets, so the comparison does not depend on order and the logged sets are
      // sorted. Only friends listed in the new policy are examined. For example, a friend disabled
      // before and after gives {A} on both sides and no entry, while a newly disabled friend
      // records {} changing to {A}.
      Set<URI> newDisabledFriends = new TreeSet<URI>();
      for (FriendPolicy newFriendPolicy : newPolicy.getFriendPolicies()) {
         URI rootServices = newFriendPolicy.getFriend().getRootServices();
         if (Boolean.TRUE.equals(newFriendPolicy.isFriendDisabled())) {
            newDisabledFriends.add(rootServices);
         }
         // The result is null when the old set has no policy for this friend, and null counts as
         // not disabled.
         Boolean wasDisabled = oldPolicies.getFriendPolicy(newFriendPolicy.getFriend()).map(p -> p.isFriendDisabled()).orElse(null);
         if (Boolean.TRUE.equals(wasDisabled)) {
            oldDisabledFriends.add(rootServices);
         }
      }
      if (!oldDisabledFriends.equals(newDisabledFriends)) {
         builder.changedValue(messages.AuditEvents_ATTRIBUTE_DISABLED_FRIEND, oldDisabledFriends, newDisabledFriends);
      }

      return builder.build();
   }

   /**
    * The old scheme may be null, as on a first association, and is then recorded as a null old
    * title. The event title is bound with the partitive singular project term.
    */
   public static AuditEvent projectSchemeChanged(ApplicationContainer project, ProcessScheme oldScheme,
      ProcessScheme newScheme) {
      Messages messages = Messages.getInstance();
      String oldSchemeTitle = Optional.ofNullable(oldScheme).map(ProcessScheme::getTitle).orElse(null);
      String projectTerm = Article.PARTITIVE.singular(Term.PROJECT);
      return AuditEvent.builder(NLS.bind(messages.AuditEvents_EVENT_SCHEME_ASSOCIATED, projectTerm))
         .changedValue(messages.AuditEvents_ATTRIBUTE_SCHEME, oldSchemeTitle, newScheme.getTitle())
         .affects(project.getResource())
         .build();
   }

   /**
    * The previous value is not passed in but derived as the opposite of newValue. Enabling
    * therefore records false changing to true, so callers should use this only when the setting
    * really flips.
    */
   public static AuditEvent configurationManagementEnabled(ProjectArea projectArea, boolean newValue) {
      Messages messages = Messages.getInstance();
      return AuditEvent.builder(messages.AuditEvents_EVENT_CONFIGURATION_MANAGEMENT_ENABLED)
         .changedValue(messages.AuditEvents_ATTRIBUTE_CONFIGURATION_MANAGEMENT, !newValue, newValue)
         .affects(new Link(projectArea.getAbout(), projectArea.getTitle()))
         .build();
   }

   /**
    * The container and the artifact type identifier are recorded as plain attributes. An absent
    * previous or current resource type is recorded as null.
    */
   public static AuditEvent artifactTypeChangedMapping(ResourceTypeChange change) {
      Messages messages = Messages.getInstance();
      return AuditEvent.builder(messages.AuditEvents_EVENT_ARTTIFACT_TYPE_MAPPING_CHANGED)
         .attribute(messages.AuditEvents_ATTRIBUTE_CONTAINER, change.getContainer())
         .attribute(messages.AuditEvents_ATTRIBUTE_ARTIFACT_TYPE, change.getArtifactType().getIdentifier())
         .changedValue(messages.AuditEvents_ATTRIBUTE_RESOURCE_TYPE, change.getPreviousType().orElse(null),
            change.getCurrentType().orElse(null))
         .build();
   }

   /**
    * Private, so the class is only a holder for its static factories.
    */
   private AuditEvents() {
      // do NOT allow instantiation
   }
}
