/*
 * Builds OslcClient instances that all share one Credentials object, checked for null once at
 * construction; each create() call returns a new AppPasswordOslcClient bound to this factory and
 * those credentials.
 */
package com.dorlenex.oslc.client.internal.apppwd;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.internal.AbstractOslcClientFactory;

import java.util.Objects;

import org.apache.http.auth.Credentials;

public class AppPasswordOslcClientFactory extends AbstractOslcClientFactory {

    private final Credentials credentials;

    public AppPasswordOslcClientFactory(Credentials credentials) {
        this.credentials = Objects.requireNonNull(credentials, "credentials must not be null");
    }

    @Override
    public OslcClient create() {
        return new AppPasswordOslcClient(this, credentials);
    }
}
