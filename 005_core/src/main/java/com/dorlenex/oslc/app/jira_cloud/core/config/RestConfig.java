package com.dorlenex.oslc.app.jira_cloud.core.config;

import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST configuration using username and password authentication.
 *
 * <p>Keys read ({@code <env>.properties}):
 * <pre>
 *   rest.username  rest.password  rest.baseUrl  // optional: rest.timeoutMs  rest.batchSize
 * </pre>
 *
 * @see AbstractRestConfig
 */
public class RestConfig extends AbstractRestConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestConfig.class);

    private final String password;

    /**
     * Throws ConfigException when the file is unreadable, or when rest.username, rest.baseUrl or
     * rest.password is missing or blank.
     */
    public static RestConfig from(Path file) {
        Properties p = ConfigHelper.loadPropertiesFrom(file);
        LOGGER.info("Loaded REST config from {}", file);
        return new RestConfig(p);
    }

    /**
     * super runs first, so a missing shared key is reported before a missing password.
     */
    private RestConfig(Properties p) {
        super(p);
        this.password = ConfigHelper.require(p, "rest.password");
    }

    public String password() { return password; }
}
