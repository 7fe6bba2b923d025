/*
 * Parses the REST settings that subclasses share once, in the constructor, into final fields: a
 * required username and base URL, plus an optional timeout and batch size.
 */
package com.dorlenex.oslc.app.jira_cloud.core.config;

import java.util.Properties;

/**
 * Common REST configuration shared by {@link CloudConfig} and {@link RestConfig}.
 *
 * <p>Keys read ({@code <env>.properties}):
 * <pre>
 *   rest.username  rest.baseUrl  // optional: rest.timeoutMs  rest.batchSize
 * </pre>
 */
public abstract class AbstractRestConfig {

    private static final int DEFAULT_BATCH_SIZE = 500;
    private static final int DEFAULT_TIMEOUT_MS = 30_000;

    private final String username;
    private final String baseUrl;
    private final int    timeoutMs;
    private final int    batchSize;

    protected AbstractRestConfig(Properties p) {
        this.username  = ConfigHelper.require(p, "rest.username");
        this.baseUrl   = ConfigHelper.trimTrailingSlash(ConfigHelper.require(p, "rest.baseUrl"));
        // Blank values count as absent, because optional trims and then filters them, so they fall
        // back to 30000 ms. A present non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        this.timeoutMs = ConfigHelper.optional(p, "rest.timeoutMs")
                .map(Integer::parseInt)
                .orElse(DEFAULT_TIMEOUT_MS);
        this.batchSize = ConfigHelper.optional(p, "rest.batchSize")
                .map(Integer::parseInt)
                .orElse(DEFAULT_BATCH_SIZE);
    }

    public String username()  { return username; }
    public String baseUrl()   { return baseUrl; }
    public int    timeoutMs() { return timeoutMs; }
    public int    batchSize() { return batchSize; }
}
