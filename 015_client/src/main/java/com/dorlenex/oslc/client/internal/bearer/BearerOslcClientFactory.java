/*
 * Holds one bearer token, rejected at construction when null or empty by Strings.requireNonEmpty,
 * and hands out new BearerOslcClient instances that read it through getToken() to build their
 * Authorization header.
 */
package com.dorlenex.oslc.client.internal.bearer;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.internal.AbstractOslcClientFactory;
import com.dorlenex.solstice.core.util.Strings;

public class BearerOslcClientFactory extends AbstractOslcClientFactory {

    private final String token;

    /**
     * Constructor
     * 
     * @param token
     *            the token to present when calling the server
     */
    public BearerOslcClientFactory(String token) {
        this.token = Strings.requireNonEmpty(token, "token must not be empty");
    }

    String getToken() {
        return token;
    }

    @Override
    public OslcClient create() {
        return new BearerOslcClient(this);
    }
}
