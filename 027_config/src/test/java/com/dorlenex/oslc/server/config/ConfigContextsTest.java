/*
 * Checks ConfigContexts.of, which reads a configuration context from a request, and
 * GetGlobalConfigurationContribution, which searches the contributions of a global configuration.
 * Requests and responses are JDK dynamic proxies backed by maps and a list, so no servlet
 * container is needed. The second test builds a small configuration tree with a map-based
 * resolver. It shows the search order, the path to the match, and a 404 for a contribution that
 * cannot be resolved.
 */
package com.dorlenex.oslc.server.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.domain.config.model.Contribution;
import com.dorlenex.oslc.server.config.requests.GetGlobalConfigurationContribution;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.WebApplicationException;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

/**
 * The configuration context of a request (query parameter, else header, never two different ones) and the local
 * contribution found in a global configuration (depth first, in contribution order, with the path to it).
 */
class ConfigContextsTest {

    static final URI GC = URI.create("http://gc.example.com/gc/configuration/1");

    /**
     * Every method other than getParameter and getHeader returns null. A proxied method with a
     * primitive return type would therefore throw NullPointerException if called.
     */
    static HttpServletRequest request(Map<String, String> parameters, Map<String, String> headers) {
        return (HttpServletRequest) Proxy.newProxyInstance(ConfigContextsTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
                (proxy, method, args) -> switch (method.getName()) {
                    case "getParameter" -> parameters.get(args[0]);
                    case "getHeader" -> headers.get(args[0]);
                    default -> null;
                });
    }

    @Test
    void contextComesFromTheParameterOrTheHeader() {
        List<String> vary = new ArrayList<>();
        // Records each addHeader call as "name: value", so the test can see whether a Vary header
        // was added.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class },
                (proxy, method, args) -> {
                    if ("addHeader".equals(method.getName())) {
                        vary.add(args[0] + ": " + args[1]);
                    }
                    return null;
                });

        // A context taken from the query parameter adds no response header.
        assertEquals(ConfigContext.of(GC), ConfigContexts.of(request(Map.of("oslc_config.context", GC.toString()), Map.of()), response));
        assertTrue(vary.isEmpty());
        // A context taken from the header adds Vary: Configuration-Context, because the response
        // then depends on that request header.
        assertEquals(ConfigContext.of(GC), ConfigContexts.of(request(Map.of(), Map.of("Configuration-Context", GC.toString())), response));
        assertEquals(List.of("Vary: Configuration-Context"), vary);
        // The single-argument overload also accepts the parameter name when it is sent as a
        // header.
        assertEquals(ConfigContext.of(GC), ConfigContexts.of(request(Map.of(), Map.of("oslc_config.context", GC.toString()))));
        // With neither a parameter nor a header, the result is an empty context rather than an
        // error.
        assertTrue(ConfigContexts.of(request(Map.of(), Map.of())).isEmpty());

        // The parameter names .../configuration/1 and the header names GC + "2", which is
        // .../configuration/12. The two disagree, so the call answers 400.
        WebApplicationException mismatch = assertThrows(WebApplicationException.class,
                () -> ConfigContexts.of(request(Map.of("oslc_config.context", GC.toString()), Map.of("Configuration-Context", GC + "2"))));
        assertEquals(400, mismatch.getResponse().getStatus());
        assertEquals(400, assertThrows(WebApplicationException.class,
                () -> ConfigContexts.of(request(Map.of(), Map.of("Configuration-Context", "not a uri")))).getResponse().getStatus());
    }

    /**
     * Contribution orders count down from the number of contributions: with two contributions, the
     * first gets "2" and the last gets "1".
     */
    static Configuration configuration(String uri, String... contributions) {
        Configuration configuration = new Configuration();
        configuration.setAbout(URI.create(uri));
        List<Contribution> list = new ArrayList<>();
        for (int i = 0; i < contributions.length; i++) {
            Contribution contribution = new Contribution();
            contribution.setConfiguration(URI.create(contributions[i]));
            contribution.setContributionOrder(String.valueOf(contributions.length - i));
            list.add(contribution);
        }
        configuration.setContributions(list.toArray(Contribution[]::new));
        return configuration;
    }

    @Test
    void contributionIsFoundDepthFirstInContributionOrder() {
        String base = "http://local.example.com/oslc/config/";
        // gc contributes stream-a (order "2") and gc-nested (order "1"), and gc-nested contributes
        // stream-b (order "1").
        Map<String, Configuration> configurations = Map.of(
                base + "gc", configuration(base + "gc", base + "stream-a", base + "gc-nested"),
                base + "gc-nested", configuration(base + "gc-nested", base + "stream-b"),
                base + "stream-a", configuration(base + "stream-a"),
                base + "stream-b", configuration(base + "stream-b"));
        Function<URI, Optional<Configuration>> resolver = uri -> Optional.ofNullable(configurations.get(uri.toString()));

        // the nested global configuration comes first (order "1"), so stream-b is found before stream-a
        GetGlobalConfigurationContribution request = new GetGlobalConfigurationContribution(configurations.get(base + "gc"), resolver,
                configuration -> configuration.getAbout().toString().contains("stream"));
        // The predicate accepts any configuration whose URI contains "stream", so the first such
        // configuration reached is the result.
        assertEquals(URI.create(base + "stream-b"), request.call().orElseThrow().getAbout());
        // callHierarchy lists the path from the root down to the found contribution, root first.
        assertEquals(List.of(base + "gc", base + "gc-nested", base + "stream-b"),
                request.callHierarchy().stream().map(c -> c.getAbout().toString()).toList());

        // "gone" is not in the map, so the resolver yields empty and call fails with 404 instead
        // of returning an empty Optional.
        GetGlobalConfigurationContribution missing = new GetGlobalConfigurationContribution(configuration(base + "gc2", base + "gone"), resolver, c -> true);
        assertEquals(404, assertThrows(WebApplicationException.class, missing::call).getResponse().getStatus());
    }
}
