package com.dorlenex.oslc.app.wc.server.core.model;

import com.dorlenex.oslc.core.model.Dcterms;
import com.dorlenex.oslc.server.oauth.model.Friend;

import java.io.Serializable;
import java.net.URI;

/**
 * A serializable copy of a friend being rehosted, kept in the cluster cache: its title, OAuth key and secret, the
 * root services it moves from (source, the dcterms:source extended property) and to (target, its root services), and
 * the user who asked for it (the dcterms:creator extended property).
 */
public class SerializableRehostingFriend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String consumerKey;
	private String consumerSecret;
	private String source;
	private String target;
	private String user;

	public String getTitle() {
		return title;
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}

	public String getUser() {
		return user;
	}

	/**
	 * Create a {@link SerializableRehostingFriend} instance from a {@link Friend} object.
	 * @param friend Friend object.
	 * @return A new instance of {@link SerializableRehostingFriend}
	 */
	public static SerializableRehostingFriend of(Friend friend) {
		SerializableRehostingFriend result = new SerializableRehostingFriend();
		result.title = friend.getTitle();
		result.consumerKey = friend.getConsumerKey();
		result.consumerSecret = friend.getConsumerSecret();
		URI rootServices = friend.getRootServices();
		result.target = rootServices == null ? null : rootServices.toString();
		Object source = friend.getExtendedProperties().get(Dcterms.qname("http://purl.org/dc/terms/source"));
		result.source = source == null ? null : source.toString();
		Object user = friend.getExtendedProperties().get(Dcterms.qname("http://purl.org/dc/terms/creator"));
		result.user = user == null ? null : user.toString();
		return result;
	}
}
