/*
 * An immutable snapshot of one rate-limit policy, filled from two attribute maps keyed by short
 * names. From the policy header, q and w become quota and window. From the rate header, t and r
 * become timeToReset and remaining. The builder parses every value as an integer, and build works
 * only after rateAttributes has supplied t.
 */
package com.dorlenex.oslc.app.jira_cloud.client.monitor;

import com.dorlenex.solstice.core.util.Strings;

import java.util.Map;
import java.util.Optional;

public class JiraPolicyQuota {

    public static class Builder {
        private final String policy;
        private Integer quota;
        private Integer window;
        private Integer remaining;
        private Integer timeToReset;

        private Builder(String policy) {
            this.policy = policy;
        }

        /**
         * An absent key gives an empty Optional. A present value that is not an integer, such as
         * "5s", raises IllegalArgumentException wrapping the NumberFormatException. Values are not
         * trimmed, so "5 " fails as well.
         */
        private Optional<Integer> getAttribute(String name, Map<String, String> attributes) {
            try {
                return Optional.ofNullable(attributes.get(name)).map(Integer::parseInt);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("failed to parse attribute " + name, e);
            }
        }

        private Integer getRequiredAttribute(String name, Map<String, String> attributes) {
            return getAttribute(name, attributes)
                    .orElseThrow(() -> new IllegalArgumentException("required attribute is missing: " + name));
        }

        /**
         * Keys that are absent leave the field as it was, so an empty map is accepted and adds
         * nothing.
         */
        public Builder quotaAttributes(Map<String, String> quotaAttributes) {
            // optional attributes
            getAttribute("q", quotaAttributes).ifPresent(value -> quota = value);
            getAttribute("w", quotaAttributes).ifPresent(value -> window = value);

            return this;
        }

        /**
         * A map without "t" throws IllegalArgumentException here, before "r" is read.
         */
        public Builder rateAttributes(Map<String, String> rateAttributes) {
            // required attribute
            timeToReset = getRequiredAttribute("t", rateAttributes);

            // optional attributes
            getAttribute("r", rateAttributes).ifPresent(value -> remaining = value);

            return this;
        }

        /**
         * timeToReset is set only by rateAttributes, so this check enforces that rateAttributes
         * was called successfully before build.
         */
        public JiraPolicyQuota build() {
            if (timeToReset == null) {
                throw new IllegalStateException("no rate attributes have been set");
            }

            return new JiraPolicyQuota(policy, quota, window, timeToReset, remaining);
        }
    }

    public static Builder of(String policy) {
        // The policy name goes through Strings.requireNonEmpty before the builder receives it.
        return new Builder(Strings.requireNonEmpty(policy, "policy cannot be null"));
    }

    private final String policy;

    private final Optional<Integer> quota;

    private final Optional<Integer> window;

    /**
     * A primitive int, because build guarantees it is present. Every other numeric field is
     * optional.
     */
    private final int timeToReset;

    private final Optional<Integer> remaining;

    private JiraPolicyQuota(String policy, Integer quota, Integer window, int timeToReset, Integer remaining) {
        this.policy = policy;
        this.quota = Optional.ofNullable(quota);
        this.window = Optional.ofNullable(window);
        this.timeToReset = timeToReset;
        this.remaining = Optional.ofNullable(remaining);
    }

    public String getPolicy() {
        return policy;
    }

    public Optional<Integer> getQuota() {
        return quota;
    }

    public Optional<Integer> getWindow() {
        return window;
    }

    public int getTimeToReset() {
        return timeToReset;
    }

    /**
     * Window minus timeToReset, for example w=60 and t=15 give 45. It is empty when no window was
     * given.
     */
    public Optional<Integer> getTimeFromWindow() {
        return window.map(w -> w - timeToReset);
    }

    public Optional<Integer> getRemaining() {
        return remaining;
    }
}
