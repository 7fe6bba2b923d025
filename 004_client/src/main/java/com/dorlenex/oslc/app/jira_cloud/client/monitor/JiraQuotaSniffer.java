/*
 * An Apache HttpClient response interceptor that reads Jira rate-limit headers and reports the
 * policies it finds. process scans the Ratelimit and Beta-Ratelimit headers. Each value splits
 * into quoted policy names followed by ;key=value attributes. The matching header with the -Policy
 * suffix supplies quota attributes per policy, and each policy becomes a JiraPolicyQuota. A
 * non-empty result goes, with the request URI, to the consumer given at construction.
 */
package com.dorlenex.oslc.app.jira_cloud.client.monitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraQuotaSniffer implements HttpResponseInterceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraQuotaSniffer.class);

    /**
     * Set.of has no fixed iteration order, so the order in which the two headers' policies enter
     * the list is not fixed either.
     */
    private static final Set<String> SNIFFING_RATE_HEADERS = Set.of("Ratelimit", "Beta-Ratelimit");
    private static final String SNIFFING_POLICY_HEADERS_SUFFIX = "-Policy";

    /**
     * Group 1 is the quoted policy name and group 2 is everything up to the next comma. For
     * example, "p1";r=5;t=10, "p2";t=3 yields p1 with ;r=5;t=10 and p2 with ;t=3.
     */
    private static final Pattern POLICIES_PATTERN = Pattern.compile("\"([^\"]+)\"([^,]*)");
    /**
     * Turns ;r=5;t=10 into r→5 and t→10. Whitespace after a semicolon is skipped.
     */
    private static final Pattern ATTRIBUTES_PATTERN = Pattern.compile(";\\s*([^=;]+)=([^;]+)");

    private final Consumer<JiraApiPolicyQuotas> urlPolicyQuotasConsumer;

    public JiraQuotaSniffer(Consumer<JiraApiPolicyQuotas> urlPolicyQuotasConsumer) {
        this.urlPolicyQuotasConsumer = Objects.requireNonNull(urlPolicyQuotasConsumer);
    }

    @Override
    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
        // "http.request" is the standard HttpCore context key for the request. Without it the URI
        // is reported as "unknown".
        HttpRequest request = (HttpRequest) context.getAttribute("http.request");
        String requestUri = request == null ? "unknown" : request.getRequestLine().getUri();
        LOGGER.trace("sniffing response headers of {} request", requestUri);

        List<JiraPolicyQuota> policies = new ArrayList<>();
        // Every callback appends to the same policies list, which then collects results from both
        // rate headers.
        SNIFFING_RATE_HEADERS.forEach(header -> parseHeader(header,
                response,
                rates -> sniffHeaderRates(header, rates, response, policies)));

        if (policies.isEmpty()) {
            LOGGER.trace("no Jira quotas to notify on {} request", requestUri);
        } else {
            urlPolicyQuotasConsumer.accept(new JiraApiPolicyQuotas(requestUri,
                    policies));
        }
    }

    private void parseHeader(String headerName, HttpResponse response, Consumer<Map<String, Map<String, String>>> consumer) {
        LOGGER.trace("sniffing header {}", headerName);
        Header[] headers = response.getHeaders(headerName);
        if (headers == null || headers.length == 0) {
            LOGGER.trace("no {} header present in response", headerName);
            return;
        }

        // Each occurrence of a repeated header is parsed on its own and passed to the consumer
        // separately.
        for (Header header : headers) {
            consumer.accept(parseHeaderPolicies(header.getValue()));
        }
    }

    private Map<String, Map<String, String>> parseHeaderPolicies(String headerValue) {
        Map<String, Map<String, String>> policies = new HashMap<>();
        Matcher matcher = POLICIES_PATTERN.matcher(headerValue);
        while (matcher.find()) {
            // When a policy name repeats within one header value, the later entry replaces the
            // earlier one.
            policies.put(matcher.group(1), parseAttributes(matcher.group(2)));
        }
        return policies;
    }

    private Map<String, String> parseAttributes(String policyAttributes) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTES_PATTERN.matcher(policyAttributes);
        while (matcher.find()) {
            attributes.put(matcher.group(1), matcher.group(2));

        }
        return attributes;
    }

    private Function<String, Map<String, String>> getQuotaPoliciesResolver(String rateHeader, HttpResponse response) {
        String quotaHeader = rateHeader + SNIFFING_POLICY_HEADERS_SUFFIX;
        // Without the policy header every lookup returns an empty map, so quota and window stay
        // empty.
        if (response.getFirstHeader(quotaHeader) == null) {
            LOGGER.trace("no {} header present in response", quotaHeader);
            return policy -> Collections.emptyMap();
        }

        AtomicReference<Map<String, Map<String, String>>> resolver = new AtomicReference<>();
        // set runs once per header occurrence, so if the -Policy header repeats, only the last
        // one's policies are kept.
        parseHeader(quotaHeader, response, resolver::set);
        // A rate policy with no matching entry in the policy header gets an empty attribute map.
        return policy -> resolver.get().getOrDefault(policy, Collections.emptyMap());
    }

    private void sniffHeaderRates(String header, Map<String, Map<String, String>> rates, HttpResponse response, List<JiraPolicyQuota> policies) {
        Function<String, Map<String, String>> quotaPoliciesResolver = getQuotaPoliciesResolver(header, response);
        // Each policy is built independently. A policy whose attributes fail to parse, or that
        // lacks t, is logged and skipped while the others are still added.
        rates.forEach((policy, rateAttributes) -> {
            try {
                policies.add(JiraPolicyQuota.of(policy)
                        .quotaAttributes(quotaPoliciesResolver.apply(policy))
                        .rateAttributes(rateAttributes)
                        .build());
            } catch (IllegalArgumentException | IllegalStateException e) {
                // The cause is the NumberFormatException for a bad value and null for a missing
                // attribute.
                LOGGER.error(e.getMessage(), e.getCause());
            }
        });
    }
}
