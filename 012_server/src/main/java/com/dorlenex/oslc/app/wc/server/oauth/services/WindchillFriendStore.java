/*
 * Stores OSLC friend entries in Windchill through OslcFriendDbOperation, mapping each Friend to an
 * OslcFriend row and back field by field. A friend entry holds a title, a rootservices URI, a
 * consumer key and secret, and an identifier. Database errors surface as ConsumerStoreException.
 * Reading all friends runs with Windchill access enforcement switched off, while add, update and
 * remove run under the caller's current access setting.
 */
package com.dorlenex.oslc.app.wc.server.oauth.services;

import com.dorlenex.oslc.app.wc.server.oauth.db.OslcFriend;
import com.dorlenex.oslc.app.wc.server.oauth.db.OslcFriendDbOperation;
import com.dorlenex.oslc.server.oauth.FriendStore;
import com.dorlenex.oslc.server.oauth.model.Friend;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;

import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class WindchillFriendStore implements FriendStore {

	private final OslcFriendDbOperation db;

	public WindchillFriendStore() {
		this.db = new OslcFriendDbOperation();
	}

	@Override
	public Collection<Friend> getAllFriends() throws ConsumerStoreException {
		final Collection<Friend> friends = new ArrayList<>();
		try {
			// setAccessEnforced returns the previous setting. It is kept so that the finally block
			// can restore exactly what the caller had, whether the read succeeds or throws.
			boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
			try {
				for (OslcFriend f : this.db.getAll()) {
					friends.add(toFriend(f));
				}
				return friends;
			} finally {
				SessionServerHelper.manager.setAccessEnforced(enforce);
			}
		} catch (WTException e) {
			throw new ConsumerStoreException("Unable to get friends ", e);
		}
	}

	@Override
	public void addFriend(Friend friend) throws ConsumerStoreException {
		try {
			this.db.create(toWindchillFriend(friend));
		} catch (WTException | WTPropertyVetoException e) {
			throw new ConsumerStoreException("Unable to store friend " + friend.getTitle(), e);
		}
	}

	@Override
	public void removeFriend(String identifier) throws ConsumerStoreException {
		try {
			this.db.delete(identifier);
		} catch (WTException e) {
			throw new ConsumerStoreException("Unable to delete friend id= " + identifier, e);
		}
	}

	@Override
	public void updateFriend(Friend friend) throws ConsumerStoreException {
		try {
			this.db.update(toWindchillFriend(friend));
		} catch (WTException | WTPropertyVetoException e) {
			throw new ConsumerStoreException("Unable to update friend id= " + friend.getIdentifier(), e);
		}
	}

	private Friend toFriend(OslcFriend f) {
		Friend friend = new Friend();
		friend.setTitle(f.getTitle());
		// URI.create throws an unchecked IllegalArgumentException for a malformed stored value; it
		// is not a WTException, so it leaves getAllFriends unwrapped.
		friend.setRootServices(URI.create(f.getRootservices()));
		friend.setConsumerKey(f.getConsumerKey());
		friend.setConsumerSecret(f.getConsumerSecret());
		friend.setIdentifier(f.getOslcid());
		return friend;
	}

	private OslcFriend toWindchillFriend(Friend f) throws WTPropertyVetoException {
		OslcFriend friend = new OslcFriend();
		friend.setTitle(f.getTitle());
		// The root services URI is stored in its string form and parsed back with URI.create in
		// toFriend.
		friend.setRootservices(f.getRootServices().toString());
		friend.setConsumerKey(f.getConsumerKey());
		friend.setConsumerSecret(f.getConsumerSecret());
		friend.setOslcid(f.getIdentifier());
		return friend;
	}

}
