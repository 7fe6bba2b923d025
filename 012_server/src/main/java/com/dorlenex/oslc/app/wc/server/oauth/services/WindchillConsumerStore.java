/*
 * Adapts the Lyo OAuth consumer store contract to Windchill persistence, converting between
 * database rows and LyoOAuthConsumer objects in both directions through one
 * OslcConsumerDbOperation. Reads map rows to consumers and writes map consumers to rows. Each
 * WTException or WTPropertyVetoException is rethrown as ConsumerStoreException, with the consumer
 * key in the message where one is known. Apart from the database helper no state is kept, so the
 * store needs no opening step and closing it does nothing.
 */
package com.dorlenex.oslc.app.wc.server.oauth.services;

import com.dorlenex.oslc.app.wc.server.oauth.db.OslcConsumer;
import com.dorlenex.oslc.app.wc.server.oauth.db.OslcConsumerDbOperation;
import com.dorlenex.oslc.server.oauth.FunctionalUser;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import net.oauth.OAuthMessage;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class WindchillConsumerStore implements ConsumerStore {

	private final OslcConsumerDbOperation db;

	public WindchillConsumerStore() {
		this.db = new OslcConsumerDbOperation();
	}

	@Override
	public Collection<LyoOAuthConsumer> getAllConsumers() throws ConsumerStoreException {
		try {
			Collection<OslcConsumer> consumers = db.getAll();
			return consumers.stream().map(this::toLyoConsumer).collect(Collectors.toList());
		} catch (WTException e) {
			throw new ConsumerStoreException("Unable to get consumers", e);
		}
	}

	@Override
	public LyoOAuthConsumer getConsumer(String consumerKey) throws ConsumerStoreException {
		try {
			OslcConsumer consumer = this.db.get(consumerKey);
			return toLyoConsumer(consumer);
		} catch (WTException e) {
			throw new ConsumerStoreException("Unable to get consumer " + consumerKey, e);
		}
	}

	/**
	 * Only the consumer key of the incoming request is used, so this lookup behaves exactly like
	 * the key-based overload.
	 */
	@Override
	public LyoOAuthConsumer getConsumer(OAuthMessage requestMessage) throws ConsumerStoreException, IOException {
		String consumerKey = requestMessage.getConsumerKey();
		return getConsumer(consumerKey);
	}

	@Override
	public LyoOAuthConsumer addConsumer(LyoOAuthConsumer consumer) throws ConsumerStoreException {
		try {
			this.db.create(toConsumer(consumer));
			return consumer;
		} catch (WTException | WTPropertyVetoException e) {
			throw new ConsumerStoreException("Unable to add consumer " + consumer.getKey(), e);
		}
	}

	@Override
	public LyoOAuthConsumer removeConsumer(String consumerKey) throws ConsumerStoreException {
		try {
			// The row is read and converted before it is deleted, because the returned consumer
			// must carry data that no longer exists once delete has run.
			LyoOAuthConsumer consumer = toLyoConsumer(this.db.get(consumerKey));
			this.db.delete(consumerKey);
			return consumer;
		} catch (WTException e) {
			throw new ConsumerStoreException("Unable to remove consumer " + consumerKey, e);
		}
	}

	@Override
	public void closeConsumerStore() {
		// ignore
	}

	@Override
	public LyoOAuthConsumer updateConsumer(LyoOAuthConsumer consumer) throws ConsumerStoreException {
		try {
			this.db.update(toConsumer(consumer));
			return consumer;
		} catch (WTException | WTPropertyVetoException e) {
			throw new ConsumerStoreException("Unable to update consumer " + consumer.getKey(), e);
		}
	}

	private OslcConsumer toConsumer(LyoOAuthConsumer c) throws WTPropertyVetoException {
		OslcConsumer consumer = new OslcConsumer();
		consumer.setConsumerKey(c.getKey());
		consumer.setName(c.getName());
		consumer.setSecret(c.consumerSecret);
		// Both boolean flags are stored as integers, true as 1 and false as 0. toLyoConsumer
		// reverses this by testing equality with 1, so a stored 2 would read back as false.
		consumer.setProvisional(c.isProvisional() ? 1 : 0);
		consumer.setTrusted(c.isTrusted() ? 1 : 0);
		// The functional user column is written only when the consumer carries one; otherwise it
		// is left unset on the new row.
		Optional<FunctionalUser> functionnalUser = FunctionalUser.of(c);
		if (functionnalUser.isPresent()) {
			consumer.setFunctionalUser(functionnalUser.get().toString());
		}
		return consumer;
	}

	private LyoOAuthConsumer toLyoConsumer(OslcConsumer c) {
		LyoOAuthConsumer consumer = new LyoOAuthConsumer(c.getConsumerKey(), c.getSecret());
		consumer.setName(c.getName());
		consumer.setProvisional(c.getProvisional().equals(1));
		consumer.setTrusted(c.getTrusted().equals(1));
		// Each consumer loaded from the database is marked as OAuth 1.0a, because the row stores
		// no version.
		consumer.setOAuthVersion(LyoOAuthConsumer.OAuthVersion.OAUTH_1_0A);
		// An empty or missing functional user string leaves the consumer without one. A non-empty
		// string, as written by toConsumer through toString, is passed back to the FunctionalUser
		// constructor and attached.
		if (Strings.nonEmpty(c.getFunctionalUser())) {
			FunctionalUser.set(consumer, Optional.of(new FunctionalUser(c.getFunctionalUser())));
		}
		return consumer;
	}

}
