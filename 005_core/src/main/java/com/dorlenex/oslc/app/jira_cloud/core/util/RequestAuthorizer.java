package com.dorlenex.oslc.app.jira_cloud.core.util;

/**
 * An authorizer of HTTP request.
 */
@FunctionalInterface
public interface RequestAuthorizer {

    /**
     * Authorization of the provided HTTP request.
     *
     * @param httpMethod The HTTP request method.
     * @param url        The URL of the HTTP request.
     * @return An authorization header (without the proper header key) to send with the request.
     */
    String authorize(String httpMethod, String url);

}
