/*
 * Supplies the broker's named caches from CacheFactory: one clustered cache for impersonated user
 * tokens, whose name the caller chooses, and local caches for user time zones, projects, permitted
 * projects, project schemes and container types. Each cache has a fixed retention and its own
 * setting key.
 */
package com.dorlenex.oslc.app.jira_cloud.broker;

import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.cache.CacheFactory;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class JiraBrokerCaches {
    
    public static <V extends Serializable> Cache<String, V> userImpersonatedToken(String cacheName) {
        // 1800 seconds keeps an impersonated token for 30 minutes; this is the only cache here
        // built with the cluster variant and with a name passed in by the caller.
        return CacheFactory.cluster(cacheName, 1800l, TimeUnit.SECONDS, "com.dorlenex.oslc.server.broker.jira.token.user.impersonate.cache");
    }
    
    public static <V> Cache<String, V> userTimeZone() {
        return CacheFactory.local(5, 1L, TimeUnit.DAYS, "com.dorlenex.oslc.server.broker.jira.user.timezone.cache");
    }
    
    /**
     * All projects cache.
     */
    public static <V> Cache<String, V> projects() {
        return CacheFactory.local(1, 1L, TimeUnit.HOURS, "com.dorlenex.oslc.server.broker.jira.projects.cache");
    }
    
    /**
     * All projects visible by the current user, potentially subject to frequent change, retention duration is kept low.
     */
    public static <V> Cache<String, V> permittedProjects() {
        return CacheFactory.local(100, 10L, TimeUnit.MINUTES, "com.dorlenex.oslc.server.broker.jira.permitted-projects.cache");
    }
    
    public static <V> Cache<String, V> projectsScheme() {
        return CacheFactory.local(5000, 1L, TimeUnit.HOURS, "com.dorlenex.oslc.server.broker.jira.projects-scheme.cache");
    }
    
    public static <V> Cache<String, V> containersTypes() {
        // Uses the same one-hour retention as projectsScheme but reads its settings under a
        // separate key.
        return CacheFactory.local(5000, 1L, TimeUnit.HOURS, "com.dorlenex.oslc.server.broker.jira.projects-schemes-types.cache");
    }
    
    private JiraBrokerCaches() {
        // Utility class, no instance
    }
}
