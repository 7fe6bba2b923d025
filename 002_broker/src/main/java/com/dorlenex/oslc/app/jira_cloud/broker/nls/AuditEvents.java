/*
 * Static factories build localized audit events for broker situations: app installation, denied
 * access, API quota usage near a policy limit, failed job scheduling and a cloud ID mismatch. Each
 * factory fetches the Messages bundle for the current locales, opens an AuditEventBuilder with a
 * localized title, adds titled attributes and builds the event. getUnauthorizedAccessAccountId
 * reads back what unauthorizedAccess wrote by matching the same localized attribute title, so the
 * lookup only succeeds when both calls resolve Messages to the same locale.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.nls;

import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraQuotaRecorder.AboveThresholdApis;
import com.dorlenex.oslc.app.jira_cloud.client.model.AccessibleResource;
import com.dorlenex.oslc.server.audit.model.AuditAttribute;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.audit.model.AuditEvent.AuditEventBuilder;
import com.dorlenex.oslc.server.core.jobs.JobSchedulerException;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Common audit events.
 */
public class AuditEvents {

   /**
    * Renders a "value/total" pair with no grouping separators or fraction digits, so 3 and 10 give
    * "3/10".
    */
   private static final String RATE_FORMAT_TEMPLATE = "{0,number,0}/{1,number,0}";
   /**
    * Pads the count to at least three digits before the API name, so a count of 7 renders as
    * "(007)" followed by the name, which keeps counts aligned across attributes.
    */
   private static final String API_USAGE_TEMPLATE = "({0,number,000}) {1}";

   public static AuditEvent forgeAppInstalled() {
      return AuditEvent.builder(Messages.getInstance().AuditEvents_FORGE_APP_INSTALLED).build();
   }

   /**
    * An event reporting that access has been denied because access to any of the accessible resources is not authorized.
    *
    * @param accountId
    *           The Atlassian account ID of the user trying to access to protected resources.
    * @param accessibleResources
    *           The accessible resources of the user. As a convenience, their names and URLs are provided, though this is
    *           informative only.
    * @return a fresh {@link AuditEvent}.
    */
   public static AuditEvent unauthorizedAccess(String accountId, List<AccessibleResource> accessibleResources) {
      final Messages messages = Messages.getInstance();
      final AuditEventBuilder builder = AuditEvent.builder(messages.AuditEvents_UNAUTHORIZED_ACCESS);
      // A null account ID just leaves the attribute out, and getUnauthorizedAccessAccountId then
      // returns empty for this event.
      if (accountId != null) {
         builder.attribute(messages.AuditEvents_UNAUTHORIZED_ACCESS_ACCOUNT_ID, accountId);
      }
      // Each resource becomes its name, a space and its URL, and the resources are joined with ",
      // ", so the attribute is one string. A null or empty list adds no attribute.
      if ((accessibleResources != null) && !accessibleResources.isEmpty()) {
         builder.attribute(messages.AuditEvents_UNAUTHORIZED_ACCESS_ACCESSIBLE_RESOURCES,
               accessibleResources.stream()
                     .map(site -> site.getName() + " " + site.getUrl())
                     .collect(Collectors.joining(", ")));
      }
      return builder.build();
   }

   /**
    * Returns the value of the first attribute whose title equals the localized account-ID title,
    * or empty when no attribute matches.
    */
   public static Optional<String> getUnauthorizedAccessAccountId(AuditEvent event) {
      final String accountIdTitle = Messages.getInstance().AuditEvents_UNAUTHORIZED_ACCESS_ACCOUNT_ID;
      return Arrays.stream(event.getAuditAttributes()).filter(attribute -> accountIdTitle.equals(attribute.getTitle()))
            .map(AuditAttribute::getValue).findFirst();
   }

   /**
    * Keeps only the five APIs with the highest counts, sorted in descending order; the
    * LinkedHashMap keeps that order, and the merge function never runs because the source keys are
    * already unique.
    */
   public static AuditEvent nearLimitPolicyApis(String policy, AboveThresholdApis apis, String recorder) {
      final Messages messages = Messages.getInstance();

      // keep only top n APIs that consumed the most in the given policy
      final Map<String, Integer> sortedApis = apis.getApis()
            .entrySet()
            .stream()
            .sorted(Map.Entry.<String, Integer> comparingByValue(Comparator.reverseOrder()))
            .limit(5)
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));

      // The title pattern takes the policy as its first argument and the recorder as its second.
      final String title = NLS.bind(messages.AuditEvents_JIRA_POLICY_API_ABOVE_THRESHOLD_QUOTA, policy, recorder);
      final AuditEventBuilder builder = AuditEvent.builder(title);
      // The threshold UTC minute is always recorded, while every later detail depends on which
      // optionals are present.
      builder.attribute(messages.AuditEvents_JIRA_POLICY_ABOVE_THRESHOLD_UTC_MINUTE, apis.getThresholdUTCMinute());
      apis.getThresholdTime().ifPresent(thresholdTime -> {
         // Both the threshold time and the window are divided by 60 before formatting, so 120 and
         // 600 render as "2/10". A threshold time without a window makes orElseThrow throw
         // NoSuchElementException.
         final String thresholdMinute = MessageFormat.format(RATE_FORMAT_TEMPLATE,
               thresholdTime / 60,
               apis.getWindow().orElseThrow() / 60);
         builder.attribute(messages.AuditEvents_JIRA_POLICY_ABOVE_THRESHOLD_WINDOW_MINUTE, thresholdMinute);
      });

      final Optional<Integer> quota = apis.getQuota();
      final String finalRemainingQuota;
      // With a known quota the attribute reads "remaining/quota", such as "40/1000"; otherwise it
      // holds only the remaining count.
      if (quota.isPresent()) {
         finalRemainingQuota =
               MessageFormat.format(RATE_FORMAT_TEMPLATE, apis.getFinalRemainingQuota(), quota.get());
      } else {
         finalRemainingQuota = String.valueOf(apis.getFinalRemainingQuota());
      }
      // The top-API attributes that follow all share one title, with one attribute per API in
      // descending count order.
      builder.attribute(messages.AuditEvents_JIRA_POLICY_ABOVE_THRESHOLD_FINAL_REMAINING_QUOTA, finalRemainingQuota);

      // Add the top APIs as attributes
      sortedApis.forEach((api, count) -> builder.attribute(
            messages.AuditEvents_JIRA_POLICY_ABOVE_THRESHOLD_API,
            MessageFormat.format(API_USAGE_TEMPLATE, count, api)));

      // Uses the same minute conversion as the threshold window and likewise needs a window
      // whenever a limit time is present.
      apis.getLimitTime().ifPresent(limitTime -> {
         final String limitMinute = MessageFormat.format(RATE_FORMAT_TEMPLATE,
               limitTime / 60,
               apis.getWindow().orElseThrow() / 60);
         builder.attribute(messages.AuditEvents_JIRA_POLICY_ABOVE_LIMIT_WINDOW_MINUTE, limitMinute);
      });
      // The limit UTC minute is recorded only when the limit was actually reached.
      apis.getLimitUTCMinute()
            .ifPresent(utcMinute -> builder.attribute(
                  messages.AuditEvents_JIRA_POLICY_ABOVE_LIMIT_UTC_MINUTE,
                  utcMinute));
      return builder.build();
   }

   public static AuditEvent failToScheduleJob(String jobId, JobSchedulerException e) {
      final Messages messages = Messages.getInstance();
      // Falls back to the exception's class name when its message is empty, so the cause attribute
      // always carries some text.
      final String cause = Strings.isEmpty(e.getMessage()) ? e.getClass().getName() : e.getMessage();

      final AuditEventBuilder builder = AuditEvent.builder(messages.AuditEvents_FAILED_TO_SCHEDULE_JOB);
      builder.attribute(messages.AuditEvents_FAILED_TO_SCHEDULE_JOB_ID, jobId);
      builder.attribute(messages.AuditEvents_FAILED_TO_SCHEDULE_JOB_CAUSE, cause);

      return builder.build();
   }

   /**
    * Both IDs are recorded as given, each under its own attribute title.
    */
   public static AuditEvent cloudIdMismatch(String expectedId, String receivedId) {
      final Messages messages = Messages.getInstance();
      final AuditEventBuilder builder = AuditEvent.builder(messages.AuditEvents_CLOUD_ID_MISMATCH);
      builder.attribute(messages.AuditEvents_CLOUD_ID_EXPECTED, expectedId);
      builder.attribute(messages.AuditEvents_CLOUD_ID_RECEIVED, receivedId);
      return builder.build();
   }

   private AuditEvents() {
      // utility class that cannot be instantiated
   }
}
