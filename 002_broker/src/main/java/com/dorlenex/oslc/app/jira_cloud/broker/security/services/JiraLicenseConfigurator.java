/*
 * Configures the broker's license checks for Jira Cloud. At construction it passes fixed settings
 * to the base configurator: the license keys, the user threshold property and the license request
 * email. `getActivationKey` skips the key lookup for login and app lifecycle paths and defers to
 * the base class for every other path. `getUserCount` asks Jira, as the system user, for the
 * approximate licensed user count of Jira Software. It turns every failure into an empty result
 * instead of throwing.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.security.services;

import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.client.model.LicenseCount;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetLicenseCount;
import com.dorlenex.oslc.broker.security.services.BrokerLicenseConfigurator;
import com.dorlenex.oslc.broker.security.services.BrokerLicenseSettings;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.OslcWebApplicationException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraLicenseConfigurator extends BrokerLicenseConfigurator {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraLicenseConfigurator.class);

    private static final String REQUEST_LICENSE_EMAIL = "license-request@vendor.example";
    private static final String BASE_KEY = "com.dorlenex.oslc.app.jira-cloud";
    private static final String PRODUCTION_KEY = "com.dorlenex.oslc.app.jira-cloud.production";
    private static final String GLOBAL_CONFIGURATION_KEY = "com.dorlenex.oslc.app.jira-cloud.gc";
    private static final String USER_THRESHOLD_PROPERTY = "user.threshold";

    /**
     * Each predicate is a prefix test on the path inside the context, so "/login/access" and
     * "/cloud/lifecycle/installed" both match.
     */
    private static final Set<Predicate<String>> WHITELIST_PREDICATES = Set.of(
        pathInContext -> pathInContext.startsWith("/login"),
        pathInContext -> pathInContext.startsWith("/cloud/lifecycle")
    );

    /**
     * Must be static because it runs inside the `super(...)` call, before the instance exists.
     */
    private static BrokerLicenseSettings createSettings() {
        return BrokerLicenseSettings.builder(BASE_KEY)
            .productionKey(PRODUCTION_KEY)
            .globalConfigurationKey(GLOBAL_CONFIGURATION_KEY)
            .userThresholdProperty(USER_THRESHOLD_PROPERTY)
            .licenseRequestEmail(REQUEST_LICENSE_EMAIL)
            .build();
    }

    public JiraLicenseConfigurator() {
        super(createSettings());
    }

    @Override
    protected Optional<String> getActivationKey(HttpServletRequest request) {
        String path = OslcRequests.of(request).getPathInContext();
        // Whitelisted paths return an empty key at once and never reach the base class lookup.
        if (isJiraWhitelisted(path)) {
            return Optional.empty();
        }
        return super.getActivationKey(request);
    }

    private boolean isJiraWhitelisted(String path) {
        return WHITELIST_PREDICATES.stream().anyMatch(predicate -> predicate.test(path));
    }

    protected Optional<Integer> getUserCount(HttpServletRequest request) {
        try {
            // `callAsSystem` runs the request with the system identity rather than the identity of
            // the request's user.
            return Optional.of(JiraClients.callAsSystem(client -> {
                URI uri = JiraClients.apiBuilder()
                    .path("/rest/api/3/license/approximateLicenseCount/product/{applicationKey}")
                    .build("jira-software");
                LicenseCount licenses = new GetLicenseCount(client, uri).call().getEntity();
                // A non-numeric or null count makes `parseInt` throw `NumberFormatException`. The
                // catch below logs it and returns empty.
                return Integer.parseInt(licenses.getValue());
            }));
        } catch (OslcWebApplicationException e) {
            // A 404 is logged without a stack trace, since the endpoint itself is missing. Any
            // other HTTP status logs the full exception.
            if (Response.Status.NOT_FOUND.getStatusCode() == e.getResponse().getStatus()) {
                LOGGER.warn("The service {} is not found and may no longer exist", "/rest/api/3/license/approximateLicenseCount/product/{applicationKey}");
            } else {
                LOGGER.warn("An error occurred while checking the number of user accounts", e);
            }
            return Optional.empty();
        } catch (RuntimeException e) {
            LOGGER.warn("An error occurred while checking the number of user accounts", e);
            return Optional.empty();
        }
    }
}
