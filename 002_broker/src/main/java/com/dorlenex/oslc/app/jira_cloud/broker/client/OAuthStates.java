/*
 * Issues and checks the OAuth state that ties an authorization callback to the session that
 * started it. generate stores a random UUID under the class name; verify consumes it and succeeds
 * only when the request's state parameter matches.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.client;

import com.dorlenex.oslc.server.RequestParameters;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.UUID;

public class OAuthStates {

    public static String generate(HttpSession session) {
        String state = UUID.randomUUID().toString();
        session.setAttribute(OAuthStates.class.getName(), state);
        return state;
    }

    public static boolean verify(HttpServletRequest request, HttpSession session) {
        String expectedState = (String) session.getAttribute(OAuthStates.class.getName());
        // Removed before comparing, so a state can be used at most once, even when the check
        // fails.
        session.removeAttribute(OAuthStates.class.getName());
        String actualState = RequestParameters.of(request).getString("state").orElse(null);
        if (expectedState == null || !expectedState.equals(actualState)) {
            return false;
        }
        return true;
    }

    private OAuthStates() {
        // prevent instantiation
    }
}
