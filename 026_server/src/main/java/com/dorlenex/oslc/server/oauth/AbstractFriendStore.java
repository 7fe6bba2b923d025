/*
 * Implements the friend store by reading the whole collection through the subclass's load,
 * changing a mutable copy and writing the whole collection back through store. Reads hand out
 * clones wrapped in an unmodifiable collection, so callers cannot change stored friends through
 * the result.
 */
package com.dorlenex.oslc.server.oauth;

import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.server.oauth.model.Friend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;

/**
 * An abstract FriendStore that loads and stores the whole collection of friends on each change.
 */
public abstract class AbstractFriendStore implements FriendStore {
   abstract protected Collection<Friend> load() throws ConsumerStoreException;

   abstract protected void store(Collection<Friend> friends) throws ConsumerStoreException;

   @Override
   public Collection<Friend> getAllFriends() throws ConsumerStoreException {
      Collection<Friend> result = new ArrayList<Friend>();
      for (Friend friend : load()) {
         result.add(Resources.clone(friend));
      }
      return Collections.unmodifiableCollection(result);
   }

   @Override
   public void addFriend(Friend qConsumer) throws ConsumerStoreException {
      // Copies the loaded collection before changing it. The new friend is appended without
      // checking for an existing friend with the same identifier, so duplicates can be stored.
      Collection<Friend> friends = new ArrayList<Friend>(load());
      friends.add(qConsumer);
      store(friends);
   }

   @Override
   public void removeFriend(String key) throws ConsumerStoreException {
      Collection<Friend> friends = new ArrayList<Friend>(load());
      for (Friend friend : friends) {
         if (friend.getIdentifier().equals(key)) {
            // The removal is followed straight away by store and return, so the loop never
            // advances its iterator after changing the collection. When no identifier matches,
            // nothing is stored.
            friends.remove(friend);
            store(friends);
            return;
         }
      }
   }

   @Override
   public void updateFriend(Friend friendUpdate) throws ConsumerStoreException {
      Collection<Friend> friends = new ArrayList<Friend>(load());
      for (Friend friend : friends) {
         if (friend.getIdentifier().equals(friendUpdate.getIdentifier())) {
            // replace the found friend
            friends.remove(friend);
            // The replacement is appended, so an updated friend moves to the end of the
            // collection. An update whose identifier matches no friend is dropped without an
            // error.
            friends.add(friendUpdate);
            store(friends);
            return;
         }
      }
   }
}
