package com.dorlenex.oslc.app.jira_cloud.elm.indexer.model;

import java.util.Optional;

/**
 * Values of the {@code oslc:globalConfigurationAware} ServiceProvider property, defined by the
 * Global Configuration Management specification.
 */
public enum GlobalConfigurationAwareStatus {
    NO("no"),
    COMPATIBLE("compatible"),
    YES("yes");

    private final String value;

    private GlobalConfigurationAwareStatus(String value) {
        this.value = value;
    }

    /**
     * Null or unrecognized values give empty; matching is exact, so "Yes" gives empty.
     */
    public static Optional<GlobalConfigurationAwareStatus> fromValue(String value) {
        if (value == null) {
            return Optional.empty();
        }
        for (GlobalConfigurationAwareStatus status : values()) {
            if (status.value.equals(value)) {
                return Optional.of(status);
            }
        }
        return Optional.empty();
    }

    /**
     * Whether linking to Jira DC Issues is allowed: true for "no" and "compatible".
     */
    public boolean allowsLinkingToJiraDCIssues() {
        // YES is the only status that forbids linking.
        return this == NO || this == COMPATIBLE;
    }
}
