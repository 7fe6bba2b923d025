/*
 * Holds either a single Credentials object or a CredentialsProvider and creates BasicOslcClient
 * instances from whichever was given. It also supplies the static helper that turns credentials
 * into the Basic Authorization header value those clients send.
 */
package com.dorlenex.oslc.client.internal.basic;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.internal.AbstractOslcClientFactory;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;

public class BasicOslcClientFactory extends AbstractOslcClientFactory {

    /**
     * Typed as Object so one field can hold either constructor argument; create() tells them apart
     * with instanceof.
     */
    private final Object credentials;

    /**
     * Constructor
     * 
     * @param credentials
     *            the credentials that will be used to authorize requests
     */
    public BasicOslcClientFactory(Credentials credentials) {
        if (credentials == null) {
            throw new IllegalArgumentException("Credentials must not be null");
        }
        this.credentials = credentials;
    }


    /**
     * Constructor
     * 
     * @param credentials
     *            the credentials that will be used to authorize requests
     */
    public BasicOslcClientFactory(CredentialsProvider credentials) {
        if (credentials == null) {
            throw new IllegalArgumentException("Credentials must not be null");
        }
        this.credentials = credentials;
    }

    @Override
    public OslcClient create() {
        if (credentials instanceof Credentials) {
            Credentials credentialsObject = (Credentials) credentials;
            return new BasicOslcClient(this, credentialsObject);
        }
        if (credentials instanceof CredentialsProvider) {
            CredentialsProvider credentialsProvider = (CredentialsProvider) credentials;
            return new BasicOslcClient(this, credentialsProvider);
        }

        // Not reached through the constructors, since each rejects null and stores one of the two
        // accepted types.
        throw new IllegalStateException();
    }

    public static String getBasicAuthorization(Credentials credentials) {
        // User name and password are joined with a colon and encoded as UTF-8 before Base64; for
        // example user a and password b give a:b, bytes 61 3A 62, and the result Basic YTpi.
        byte[] binaryCredentials = (credentials.getUserPrincipal().getName() + ":" + credentials.getPassword()).getBytes(StandardCharsets.UTF_8);
        // single-line encoding: a header value must not contain line breaks
        String encodedCredentials = new String(Base64.getEncoder().encode(binaryCredentials), StandardCharsets.UTF_8);
        return "Basic " + encodedCredentials;
    }

}
