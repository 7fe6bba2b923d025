package com.dorlenex.oslc.broker.security.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Proxy;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * The activation key each request path needs: none for the exempt paths, the global configuration key for the global
 * configuration features, the base key for the rest.
 */
class BrokerLicenseConfiguratorTest {

    private static HttpServletRequest request(String pathInfo) {
        // the broker's Jersey servlet is mapped on /*: an empty servlet path, the rest in the path info
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
                (proxy, method, args) -> switch (method.getName()) {
                    case "getServletPath" -> "";
                    case "getPathInfo" -> pathInfo;
                    default -> throw new UnsupportedOperationException(method.getName());
                });
    }

    private static BrokerLicenseConfigurator configurator(BrokerLicenseSettings settings) {
        return new BrokerLicenseConfigurator(settings) {
        };
    }

    @Test
    void pathsNeedNoKeyTheGlobalConfigurationKeyOrTheBaseKey() {
        BrokerLicenseConfigurator configurator = configurator(BrokerLicenseSettings.builder("base").globalConfigurationKey("gc").build());

        for (String exempt : new String[] { "/rootservices", "/publisher", "/whoami", "/i18n/terms", "/security/license",
                "/help", "/help/topic/broker/resources/user/broker/managing.html", "/support-tools/logs" }) {
            assertEquals(Optional.empty(), configurator.getActivationKey(request(exempt)), exempt);
        }
        for (String gc : new String[] { "/cm/deliverable/10100", "/cm/trs/base", "/process/trs",
                "/process/gc/friends", "/process/project-area/10000/gc" }) {
            assertEquals(Optional.of("gc"), configurator.getActivationKey(request(gc)), gc);
        }
        // exempt paths match whole, other features need the base key
        for (String base : new String[] { "/rootservices/extra", "/whoami/x", "/cm/change-request/ALPHA-1", "/cm/catalog",
                "/process/project-area/10000", "/process/project-area/10000/associations", "/link", "/delegated-ui/core/banner" }) {
            assertEquals(Optional.of("base"), configurator.getActivationKey(request(base)), base);
        }
    }

    @Test
    void globalConfigurationFallsBackToTheBaseKey() {
        BrokerLicenseConfigurator configurator = configurator(BrokerLicenseSettings.builder("base").build());
        assertEquals(Optional.of("base"), configurator.getActivationKey(request("/process/gc/friends")));
    }

}
