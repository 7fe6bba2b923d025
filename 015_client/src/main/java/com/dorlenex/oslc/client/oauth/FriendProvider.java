package com.dorlenex.oslc.client.oauth;

import com.dorlenex.oslc.core.util.Uris;

import java.net.URI;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

public interface FriendProvider {

    /**
     * @return the list of friends registered, or an empty collection if friends are not registered yet.
     */
    public Collection<Friend> getFriends();

    /**
     * @param resource a resource to access
     * @return the friend corresponding to the resource
     */
    public default Optional<Friend> getFriend(URI resource) {
        Objects.requireNonNull(resource, "Resource URI must not be null");
        URI resourceContext = Uris.getContext(resource);
        for (Friend friend : getFriends()) {
            URI rootServices = friend.getRootServices();
            if (resourceContext.equals(Uris.getContext(rootServices))) {
                return Optional.of(friend);
            }
        }
        return Optional.empty();
    }

}
