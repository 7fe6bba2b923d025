/*
 * Checked exception for a resource URI that no registered friend covers; it puts the URI in its
 * message and keeps it for callers through getResource.
 */
package com.dorlenex.oslc.client.oauth;

import java.net.URI;

public class MissingFriendException extends Exception {

    private static final long serialVersionUID = 7219911209083569921L;

    private final URI resource;

    public MissingFriendException(URI resource) {
        super("No friend is registered for accessing this resource from OSLC Remote Application: " + resource);
        this.resource = resource;
    }

    public URI getResource() {
        return this.resource;
    }
}
