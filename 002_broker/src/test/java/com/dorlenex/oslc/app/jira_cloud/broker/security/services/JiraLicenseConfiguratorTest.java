/*
 * Checks which request paths JiraLicenseConfigurator exempts from an activation key. A dynamic
 * proxy stands in for the servlet request, answering only the path methods. Sign-in and lifecycle
 * paths must need no key, while other cloud paths need the base key.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.security.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Proxy;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * The paths the Jira broker exempts on top of the broker's own (see BrokerLicenseConfiguratorTest).
 */
class JiraLicenseConfiguratorTest {

    private static final String BASE = "com.dorlenex.oslc.app.jira-cloud";

    private static Optional<String> keyOf(String path) {
        // Every method not listed returns null, so the configurator must decide from these path
        // values alone.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> switch (method.getName()) {
                    case "getContextPath" -> "/oslc-connect-jira";
                    case "getRequestURI" -> "/oslc-connect-jira" + path;
                    // An empty servlet path puts the whole path after the context into the path
                    // info.
                    case "getServletPath" -> "";
                    case "getPathInfo" -> path;
                    default -> null;
                });
        return new JiraLicenseConfigurator().getActivationKey(request);
    }

    @Test
    void signInAndLifecyclePathsAreExemptOtherCloudPathsNeedTheBaseKey() {
        // Sign-in and app lifecycle paths must be reachable without a key, so an empty result is
        // expected.
        for (String path : new String[] { "/login/dispatch", "/cloud/lifecycle/install" }) {
            assertEquals(Optional.empty(), keyOf(path), path);
        }
        // Any other cloud path, such as an issue event, requires the base key.
        assertEquals(Optional.of(BASE), keyOf("/cloud/event/issue"));
    }
}
