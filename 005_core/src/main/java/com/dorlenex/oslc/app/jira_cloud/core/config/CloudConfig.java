package com.dorlenex.oslc.app.jira_cloud.core.config;

import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jira Cloud REST configuration.
 *
 * <p>Keys read ({@code <env>.properties}):
 * <pre>
 *   rest.username  rest.baseUrl  rest.token
 *   // optional: rest.timeoutMs  rest.batchSize  cloud.cloudId  cloud.gatewayUrl  broker.baseUrl
 * </pre>
 *
 * <p>When {@code cloud.cloudId} is present, {@link #cloudBaseUrl()} returns
 * {@code https://api.atlassian.com/ex/jira/{cloudId}} ({@code cloud.gatewayUrl} replaces
 * {@code https://api.atlassian.com/ex/jira/}); otherwise falls back to {@code rest.baseUrl}.
 * For broker access, {@link #brokerBaseUrl()} can be used.
 *
 * @see AbstractRestConfig
 */
public class CloudConfig extends AbstractRestConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(CloudConfig.class);

    private static final String ATLASSIAN_API_GATEWAY = "https://api.atlassian.com/ex/jira/";

    private final String token;
    private final String cloudId;
    private final String gatewayUrl;
    private final String brokerBaseUrl;

    /**
     * Throws ConfigException when the file is unreadable, or when rest.username, rest.baseUrl or
     * rest.token is missing or blank. The log records which base URL calls will use.
     */
    public static CloudConfig from(Path file) {
        Properties p = ConfigHelper.loadPropertiesFrom(file);
        LOGGER.info("Loaded REST config from {}", file);
        CloudConfig cfg = new CloudConfig(p);
        // An absent cloudId is stored as "" rather than null, so emptiness is the only marker of
        // an unset value.
        if (cfg.cloudId.isEmpty()) {
            LOGGER.warn("cloud.cloudId is not set in {} — falling back to rest.baseUrl ({}). "
                    + "For production use, set cloud.cloudId to use the Atlassian API gateway.",
                    file, cfg.baseUrl());
        } else {
            LOGGER.info("Cloud API gateway: {}{} (cloudId={})",
                    cfg.gatewayUrl, cfg.cloudId, cfg.cloudId);
        }
        return cfg;
    }

    private CloudConfig(Properties p) {
        super(p);
        this.token        = ConfigHelper.require(p, "rest.token");
        // cloudId and broker URL default to "" rather than null. The slash is stripped so that
        // cloudId "abc/" still yields ".../ex/jira/abc".
        this.cloudId      = ConfigHelper.optional(p, "cloud.cloudId").map(ConfigHelper::trimTrailingSlash).orElse("");
        this.gatewayUrl   = ConfigHelper.optional(p, "cloud.gatewayUrl").orElse(ATLASSIAN_API_GATEWAY);
        this.brokerBaseUrl = ConfigHelper.optional(p, "broker.baseUrl").map(ConfigHelper::trimTrailingSlash).orElse("");
    }

    public String token()        { return token; }
    public String cloudId()      { return cloudId; }

    /**
     * Returns the URL to use for all Jira REST API calls.
     * Uses the Atlassian API gateway when {@code cloud.cloudId} is set, otherwise falls
     * back to {@code rest.baseUrl}.
     */
    public String cloudBaseUrl() {
        return !cloudId.isEmpty() ? gatewayUrl + cloudId : baseUrl();
    }

    /**
     * Returns the URL to access a broker.
     * This property is optional.
     */
    public String brokerBaseUrl() {
        // Returns "" when broker.baseUrl is absent or blank, never null.
        return this.brokerBaseUrl;
    }
}
