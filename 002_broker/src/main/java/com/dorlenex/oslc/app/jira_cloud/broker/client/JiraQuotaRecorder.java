/*
 * Collects, per Jira rate-limit policy, which APIs reported a remaining quota and how often, so
 * that the totals can be handed off and then reset. Each accept call walks the quotas from one API
 * response. For every quota that carries a remaining value, it adds the API to that policy's
 * AboveThresholdApis entry, which is created from the first such quota seen. Entries sit in a
 * TreeMap keyed by policy name, so consumers see policies in sorted order. accept and consume
 * share that map under the recorder's lock, and consume empties it after every call.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.client;

import com.dorlenex.oslc.app.jira_cloud.client.monitor.JiraApiPolicyQuotas;
import com.dorlenex.oslc.app.jira_cloud.client.monitor.JiraPolicyQuota;
import com.dorlenex.solstice.core.util.Strings;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraQuotaRecorder implements Consumer<JiraApiPolicyQuotas> {

  private static final Logger LOGGER = LoggerFactory.getLogger(JiraQuotaRecorder.class);

  /**
   * Per-policy totals: the limits copied from the first reporting quota, a count per API, the
   * latest remaining value, and when that value first dropped to zero.
   */
  public static class AboveThresholdApis {
    private final Map<String, Integer> apis = new HashMap<>();

    private final Optional<Integer> quota;
    private final Optional<Integer> window;
    private final Optional<Integer> thresholdTime;
    private final int thresholdUTCMinute;

    private Integer limitTime;
    private Integer limitUTCMinute;

    private int finalRemainingQuota;

    private AboveThresholdApis(JiraPolicyQuota firstPolicyQuota) {
      this.quota = firstPolicyQuota.getQuota();
      this.window = firstPolicyQuota.getWindow();
      this.thresholdTime = firstPolicyQuota.getTimeFromWindow();

      // Keeps only the minute field of the current UTC time, from 0 to 59, not a full timestamp.
      thresholdUTCMinute = ZonedDateTime.now(ZoneOffset.UTC).getMinute();
    }

    private void accumulate(String api, JiraPolicyQuota currentPolicyQuota) {
      apis.put(api, apis.getOrDefault(api, 0) + 1);

      // Overwritten on each call, so it holds the remaining value of the most recent quota; accept
      // only calls this when that value is present.
      finalRemainingQuota = currentPolicyQuota.getRemaining().orElseThrow();
      if (finalRemainingQuota == 0) {
        if (limitTime == null && window.isPresent()) {
          // Set once, at the first zero; for example, a window of 60 with a time to reset of 15
          // gives 45.
          limitTime = window.get() - currentPolicyQuota.getTimeToReset();
        }

        if (limitUTCMinute == null) {
          limitUTCMinute = ZonedDateTime.now(ZoneOffset.UTC).getMinute();
        }
      }
    }

    public Optional<Integer> getQuota() {
      return quota;
    }

    public Optional<Integer> getWindow() {
      return window;
    }

    public Optional<Integer> getThresholdTime() {
      return thresholdTime;
    }

    public int getThresholdUTCMinute() {
      return thresholdUTCMinute;
    }

    public Optional<Integer> getLimitTime() {
      return Optional.ofNullable(limitTime);
    }

    public Optional<Integer> getLimitUTCMinute() {
      return Optional.ofNullable(limitUTCMinute);
    }

    public int getFinalRemainingQuota() {
      return finalRemainingQuota;
    }

    public Map<String, Integer> getApis() {
      return Collections.unmodifiableMap(apis);
    }
  }

  private final Map<String, AboveThresholdApis> recordedPolicies = new TreeMap<>();
  private final String name;

  public JiraQuotaRecorder(String name) {
    this.name = Strings.requireNonEmpty(name, "name cannot be empty");
  }

  public String getName() {
    return name;
  }

  @Override
  public synchronized void accept(JiraApiPolicyQuotas apiQuotas) {

    apiQuotas.getQuotas() // considering all quotas of the API
        .forEach(policyQuota -> {
          if (policyQuota.getRemaining().isPresent()) {

            // this API quota is below its check threshold
            String api = apiQuotas.getApi();
            recordedPolicies.computeIfAbsent(policyQuota.getPolicy(), policy -> new AboveThresholdApis(policyQuota))
                .accumulate(api, policyQuota);
          }
        });
  }

  public Map<String, AboveThresholdApis> getRecordedPolicies() {
    return Collections.unmodifiableMap(recordedPolicies);
  }

  public synchronized void consume(BiConsumer<String, AboveThresholdApis> consumer) {
    try {
      if (recordedPolicies.isEmpty()) {
        LOGGER.debug("no near-limit Jira quotas to consume");
      } else {
        recordedPolicies.forEach(consumer);
        LOGGER.debug("near-limit Jira quotas consumed");
      }
    } catch (RuntimeException e) {
      LOGGER.error("failed to consume near-limit Jira quotas", e);
    } finally {
      // Clearing in finally drops the batch even when the consumer throws partway, so a failure is
      // only logged and the data is not offered again.
      recordedPolicies.clear();
    }
  }

}
