package com.dorlenex.oslc.app.jira_cloud.elm.indexer.model;

import java.text.MessageFormat;
import java.util.Objects;

/**
 * A release of a global configuration exposed by an ELM Global Configuration Management component.
 * Its identifier is composed of configUrl and id.
 */
public record ElmGlobalConfigurationRelease(Long id, String url, String configUrl, String configTitle) {

    /**
     * All four components are required; a null throws NullPointerException.
     */
    public ElmGlobalConfigurationRelease {
        Objects.requireNonNull(id, "id cannot be null");
        Objects.requireNonNull(url, "url cannot be null");
        Objects.requireNonNull(configUrl, "configUrl cannot be null");
        Objects.requireNonNull(configTitle, "configTitle cannot be null");
    }

    /**
     * url and title are left out: release 7 of config C gives "C|7".
     */
    public String identifier() {
        return this.configUrl + "|" + this.id;
    }

    @Override
    public String toString() {
        return MessageFormat.format("{0} {1} {2}", this.configTitle, this.configUrl, this.url);
    }
}
