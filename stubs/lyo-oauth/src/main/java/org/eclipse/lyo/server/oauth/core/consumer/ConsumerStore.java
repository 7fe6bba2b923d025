// Stand-in for Lyo's jakarta OAuth provider core (org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore).
package org.eclipse.lyo.server.oauth.core.consumer;

import java.io.IOException;
import java.util.Collection;

import net.oauth.OAuthException;
import net.oauth.OAuthMessage;

/**
 * Holds the OAuth consumers registered with the provider.
 */
public interface ConsumerStore {

	/**
	 * @return the consumer named by the message's consumer key, or null
	 */
	LyoOAuthConsumer getConsumer(OAuthMessage requestMessage) throws OAuthException, IOException, ConsumerStoreException;

	Collection<LyoOAuthConsumer> getAllConsumers() throws ConsumerStoreException;

	/**
	 * @return the consumer with this key, or null
	 */
	LyoOAuthConsumer getConsumer(String consumerKey) throws ConsumerStoreException;

	LyoOAuthConsumer addConsumer(LyoOAuthConsumer consumer) throws ConsumerStoreException;

	LyoOAuthConsumer removeConsumer(String consumerKey) throws ConsumerStoreException;

	LyoOAuthConsumer updateConsumer(LyoOAuthConsumer consumer) throws ConsumerStoreException;

	void closeConsumerStore();
}
