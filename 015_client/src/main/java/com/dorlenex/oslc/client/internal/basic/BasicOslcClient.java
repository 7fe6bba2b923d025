/*
 * Adds HTTP Basic authorization to OSLC requests and turns authentication failures in responses
 * into ClientAuthenticationException. The credentials come from the superclass, built from either
 * fixed Credentials or a CredentialsProvider, and the header value comes from
 * BasicOslcClientFactory.getBasicAuthorization.
 */
package com.dorlenex.oslc.client.internal.basic;

import com.dorlenex.oslc.client.ClientAuthenticationException;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.internal.CredentialsOslcClient;
import com.dorlenex.oslc.client.internal.nls.Messages;
import com.dorlenex.oslc.client.internal.requests.HeadersUtils;

import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response.Status;

import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;

class BasicOslcClient extends CredentialsOslcClient {

    /**
     * Constructor
     * 
     * @param factory
     *            the factory creating this client
     * @param credentials
     *            the credentials that will be used to authorize requests
     */
    BasicOslcClient(BasicOslcClientFactory factory, Credentials credentials) {
        super(factory, credentials);
    }

    /**
     * Constructor
     * 
     * @param factory
     *            the factory creating this client
     * @param credentialsProvider
     *            the credentials that will be used to authorize requests
     */
    BasicOslcClient(BasicOslcClientFactory factory, CredentialsProvider credentialsProvider) {
        super(factory, credentialsProvider);
    }

    @Override
    protected void invokeStarted(OslcResource resource) {
        // Credentials are looked up per resource; when none are found the request goes out without
        // an Authorization header rather than failing here.
        Credentials credentials = getCredentials(resource);
        if (credentials != null) {
            String authorization = BasicOslcClientFactory.getBasicAuthorization(credentials);
            resource.header(HttpHeaders.AUTHORIZATION, authorization);
        }
    }

    @Override
    protected void invokeCompleted(OslcResource resource, ClientResponse response) {
        // The 401 check runs first, so an unauthorized response raises the superclass's
        // unauthorized exception, never the Basic-not-allowed message below.
        if (Status.UNAUTHORIZED.getStatusCode() == response.getStatusCode()) {
            throw createUnauthorizedException(response);
        }
        // Even a response that is not 401 fails when HeadersUtils.isJazzWebAuthRequired accepts
        // it, reporting that Basic authentication is not allowed.
        if (HeadersUtils.isJazzWebAuthRequired(response)) {
            throw new ClientAuthenticationException(Messages.getInstance(this).BasicOslcClient_BASIC_NOT_ALLOWED, response);
        }
    }
}
