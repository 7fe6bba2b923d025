package com.dorlenex.oslc.app.jira_cloud.elm.updater.resource;

import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmGlobalConfigurationRelease;

import java.text.MessageFormat;
import java.util.Objects;

/**
 * Association between an existing ELM global configuration release and a new value of its DC link.
 */
public record ElmGcReleaseMapping(ElmGlobalConfigurationRelease gcRelease, String newId) {
    /**
     * Both components are required; null throws NullPointerException naming the field.
     */
    public ElmGcReleaseMapping {
        Objects.requireNonNull(gcRelease, "gcRelease");
        Objects.requireNonNull(newId, "newId");
    }

    @Override
    public String toString() {
        // Prints the config URL, then the release URL.
        return MessageFormat.format("{0} {1}", gcRelease.configUrl(), gcRelease.url());
    }
}
