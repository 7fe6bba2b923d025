/*
 * Receives an OAuthStore whenever OAuthStoreManager broadcasts a change to its tokens.
 */
package com.dorlenex.oslc.client.oauth;

public interface OAuthStoreListener {

    void update(OAuthStore oAuthStore);
}
