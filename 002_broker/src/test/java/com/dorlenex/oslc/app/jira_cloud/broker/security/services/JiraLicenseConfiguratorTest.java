package com.dorlenex.oslc.app.jira_cloud.broker.security.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Proxy;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * Which licence key a request path needs (none for the exempt paths).
 */
class JiraLicenseConfiguratorTest {

    private static final String BASE = "com.dorlenex.oslc.app.jira-cloud";
    private static final String GC = "com.dorlenex.oslc.app.jira-cloud.gc";

    private static Optional<String> keyOf(String path) {
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> switch (method.getName()) {
                    case "getContextPath" -> "/oslc-connect-jira";
                    case "getRequestURI" -> "/oslc-connect-jira" + path;
                    case "getServletPath" -> "";
                    case "getPathInfo" -> path;
                    default -> null;
                });
        return new JiraLicenseConfigurator().getActivationKey(request);
    }

    @Test
    void exemptPathsNeedNoKey() {
        for (String path : new String[] { "/rootservices", "/publisher", "/whoami", "/security/license", "/help/index.html",
                "/support-tools/logs", "/login/dispatch", "/cloud/lifecycle/install" }) {
            assertEquals(Optional.empty(), keyOf(path), path);
        }
    }

    @Test
    void globalConfigurationPathsNeedTheGcKey() {
        for (String path : new String[] { "/cm/deliverable/10100", "/cm/trs", "/process/trs/base", "/process/gc/x",
                "/process/project-area/10000/gc/deliverable" }) {
            assertEquals(Optional.of(GC), keyOf(path), path);
        }
    }

    @Test
    void otherPathsNeedTheBaseKey() {
        for (String path : new String[] { "/cm/change-request/ALPHA-1", "/cloud/event/issue", "/i18n/messages", "/process/project-area/10000",
                "/web/index.html" }) {
            assertEquals(Optional.of(BASE), keyOf(path), path);
        }
    }
}
