/*
 * Stand-in for Jira Cloud and Atlassian's auth/API hosts: who a call is made as.
 */
package com.dorlenex.oslc.stub.jira_cloud;

import java.util.Set;

/**
 * The user a call authenticated as and how: {@code basic} (e-mail and API token), {@code user} (an OAuth 2.0 3LO token,
 * limited to its scopes), {@code system} (a Forge app system token) or {@code offline} (a Forge offline user token).
 */
record Principal(Store.User user, String kind, Set<String> scopes, String clientId) {

    static final String BASIC = "basic";
    static final String USER = "user";
    static final String SYSTEM = "system";
    static final String OFFLINE = "offline";

    /** Forge tokens (system and offline) count against the app's rate limit, 3LO tokens against the user's. */
    boolean isApp() {
        return SYSTEM.equals(kind) || OFFLINE.equals(kind);
    }
}
