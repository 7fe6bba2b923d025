/*
 * Stand-in for Atlassian's API gateway: rate limits of OAuth and Forge calls, counted per fixed window and reported in
 * the RateLimit headers.
 */
package com.dorlenex.oslc.stub.jira_cloud;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts the bearer calls of each policy of the data file ({@code appliesTo} app: Forge system and offline tokens
 * together; user: each user's OAuth tokens) and answers {@code Ratelimit-Policy: "policy";q=quota;w=window} and
 * {@code Ratelimit: "policy";t=secondsToReset}, with {@code ;r=remaining} once the remaining quota is at or below the
 * policy's threshold; past the quota a call is refused with 429.
 */
final class RateLimits {

    private record Window(long start, int count) {
    }

    private final List<Store.RateLimit> policies;
    private final Map<String, Window> windows = new HashMap<>();

    RateLimits(List<Store.RateLimit> policies) {
        this.policies = policies;
    }

    synchronized void count(Call call, Principal principal) {
        if (principal == null || Principal.BASIC.equals(principal.kind())) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        StringBuilder rate = new StringBuilder();
        StringBuilder quota = new StringBuilder();
        boolean exceeded = false;
        long retryAfter = 0;
        for (Store.RateLimit policy : policies) {
            boolean app = "app".equals(policy.appliesTo);
            if (app != principal.isApp()) {
                continue;
            }
            String counter = policy.policy + "/" + (app ? "app" : principal.user().accountId);
            Window window = windows.get(counter);
            if (window == null || now >= window.start() + policy.window) {
                window = new Window(now, 0);
            }
            window = new Window(window.start(), window.count() + 1);
            windows.put(counter, window);
            int remaining = Math.max(0, policy.quota - window.count());
            long reset = window.start() + policy.window - now;
            append(rate, "\"" + policy.policy + "\";t=" + reset
                    + (remaining <= policy.quota * policy.threshold ? ";r=" + remaining : ""));
            append(quota, "\"" + policy.policy + "\";q=" + policy.quota + ";w=" + policy.window);
            if (window.count() > policy.quota) {
                exceeded = true;
                retryAfter = Math.max(retryAfter, reset);
            }
        }
        if (rate.length() > 0) {
            call.setHeader("Ratelimit", rate.toString());
            call.setHeader("Ratelimit-Policy", quota.toString());
        }
        if (exceeded) {
            throw HttpError.jira(429, "Rate limit exceeded.").header("Retry-After", String.valueOf(retryAfter));
        }
    }

    private static void append(StringBuilder sb, String value) {
        if (sb.length() > 0) {
            sb.append(", ");
        }
        sb.append(value);
    }
}
