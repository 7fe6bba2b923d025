/*
 * A single process-wide instance that passes OAuthStore updates to registered listeners. It is
 * created lazily under the class lock, and the package-private notifyUpdate calls each listener
 * synchronously on the caller's thread.
 */
package com.dorlenex.oslc.client.oauth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OAuthStoreManager {

    private static OAuthStoreManager instance;

    private final List<OAuthStoreListener> oauthStoreListeners = Collections.synchronizedList(new ArrayList<>());

    private OAuthStoreManager() {
        // to avoid external construction of the singleton
    }

    public synchronized static OAuthStoreManager getInstance() {

        if (instance == null) {
            instance = new OAuthStoreManager();
        }

        return instance;
    }

    void notifyUpdate(OAuthStore oauthStore) {
        synchronized (oauthStoreListeners) {
            // Iterating a synchronized list requires holding its lock; listeners run while it is
            // held, and OAuthStore calls this while holding its own map lock.
            for (OAuthStoreListener oAuthStoreListener : oauthStoreListeners) {
                oAuthStoreListener.update(oauthStore);
            }
        }
    }

    public void addListener(OAuthStoreListener oAuthStoreListener) {
        this.oauthStoreListeners.add(oAuthStoreListener);
    }

    public void removeListener(OAuthStoreListener oAuthStoreListener) {
        this.oauthStoreListeners.remove(oAuthStoreListener);
    }

}
