/*
 * Stand-in for net.oauth.core:oauth-httpclient4 (not served by any registry): the source of HTTP clients of HttpClient4.
 */
package net.oauth.client.httpclient4;

import java.net.URL;

import org.apache.http.client.HttpClient;

/**
 * Gives the Apache HTTP client to use for requests to a server.
 */
@FunctionalInterface
public interface HttpClientPool {

    /**
     * @param server the URL of the request
     * @return the client that sends the request
     */
    HttpClient getHttpClient(URL server);

}
