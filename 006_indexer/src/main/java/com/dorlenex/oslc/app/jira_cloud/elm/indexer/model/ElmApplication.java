/*
 * Holds one configured ELM application server as a record: its instance id, base URL, consumer key
 * and consumer secret, none of which may be null.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.indexer.model;

import java.util.Objects;

/**
 * The application server to crawl.
 */
public record ElmApplication(String elmInstanceId, String url, String consumerKey, String consumerSecret) {

    public ElmApplication {
        Objects.requireNonNull(elmInstanceId, "elmInstanceId cannot be null");
        Objects.requireNonNull(url, "url cannot be null");
        Objects.requireNonNull(consumerKey, "consumerKey cannot be null");
        Objects.requireNonNull(consumerSecret, "consumerSecret cannot be null");
    }

    @Override
    public String toString() {
        // Only the id is returned, so formatting or logging the record does not print the consumer
        // secret.
        return elmInstanceId;
    }
}
