package com.dorlenex.oslc.client.internal.bearer;

import com.dorlenex.oslc.client.ClientAuthenticationException;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.internal.CredentialsOslcClient;
import com.dorlenex.oslc.client.internal.nls.Messages;

import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response.Status;

import org.apache.http.impl.client.BasicCredentialsProvider;

/**
 * A client that authenticates with OSLC resources using OAuth2 Bearer
 * authentication. The bearer token is not refreshed and is used
 * for each request. If queries respond with 401, it is assumed the token
 * is invalid. This triggers [ClientAuthenticationException].
 */
class BearerOslcClient extends CredentialsOslcClient {

    /**
     * Constructor
     * 
     * @param factory
     *            the factory creating this client
     */
    BearerOslcClient(BearerOslcClientFactory factory) {
        // An empty provider is passed because the token comes from the factory, not from
        // credentials.
        super(factory, new BasicCredentialsProvider());
    }

    @Override
    protected void invokeStarted(OslcResource resource) {
        // The token is read from the factory on every request and is never refreshed.
        String token = ((BearerOslcClientFactory) getFactory()).getToken();
        resource.header(HttpHeaders.AUTHORIZATION, "Bearer " + token);
    }

    @Override
    protected void invokeCompleted(OslcResource resource, ClientResponse response) {
        if (Status.UNAUTHORIZED.getStatusCode() == response.getStatusCode()) {
            throw createUnauthorizedException(response);
        }
    }

    @Override
    protected ClientAuthenticationException createDefaultUnauthorizedException(ClientResponse response) {
        // Every 401 is reported as an invalid token, replacing the parent's default message.
        return new ClientAuthenticationException(Messages.getInstance(this).BearerOslcClient_INVALID_TOKEN, response);
    }
}
