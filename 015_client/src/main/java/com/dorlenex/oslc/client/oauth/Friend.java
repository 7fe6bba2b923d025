package com.dorlenex.oslc.client.oauth;

import java.net.URI;

public interface Friend {
    /**
     * @return the remote OSLC application
     */
    public URI getRootServices();

    /**
     * @return application name
     * @see #getRootServices()
     */
    default String getTitle() {
        return getRootServices().getHost();
    }

    /**
     * @return the identifier within the store
     * @see #getRootServices()
     */
    default String getIdentifier() {
        return getRootServices().toString();
    }

    /**
     * @return the key identifying this friend
     */
    public String getConsumerToken();

    /**
     * @return the secret associated to this friend
     */
    public String getConsumerSecret();


}
