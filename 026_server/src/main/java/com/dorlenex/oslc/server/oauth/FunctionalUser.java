package com.dorlenex.oslc.server.oauth;

import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.oauth.model.Consumer;
import com.dorlenex.solstice.core.util.Strings;

import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;

/**
 * OSLC User identity assigned to an OAuth consumer. <br/>
 * Functional users can be seen as a lightweight user profiles that are assigned to consumers.
 */
public class FunctionalUser {

	/**
	 * Property key under which the identifier is kept on a LyoOAuthConsumer.
	 */
	private static final String PROPERTY_FUNCTIONAL_USER = "oslc-functional-user";

	/**
	 *
	 * @param consumer consumer to retrieve functional user from
	 * @return the Optional {@link FunctionalUser} of a consumer. Never null, might be empty if mapping is absent
	 * @throws NullPointerException if consumer is null
	 */
	public static Optional<FunctionalUser> of(LyoOAuthConsumer consumer) {
		Objects.requireNonNull(consumer, "Consumer must not be null");
		Object value = consumer.getProperty(PROPERTY_FUNCTIONAL_USER);
		// A null, non-String or empty value reads as no functional user, which matches set()
		// storing null for an empty identifier.
		if (value instanceof String && !((String) value).isEmpty()) {
			return Optional.of(new FunctionalUser((String) value));
		}
		return Optional.empty();
	}

	/**
	 *
	 * @param consumer user data of an OAuth consumer
	 * @return the Optional {@link FunctionalUser} of a consumer. Never null, might be empty if mapping is absent
	 * @throws NullPointerException if consumer is null
	 */
	public static Optional<FunctionalUser> of(Consumer consumer) {
		Objects.requireNonNull(consumer, "Consumer must not be null");
		Person value = consumer.getFunctionalUser();
		// A missing Person, or one whose identifier Strings.nonEmpty rejects, counts as no
		// functional user.
		if (Objects.isNull(value) || !Strings.nonEmpty(value.getIdentifier())) {
			return Optional.empty();
		}
		return Optional.of(new FunctionalUser(value.getIdentifier()));
	}

	/**
	 * Set FunctionalUser to a consumer
	 *
	 * @param consumer consumer to set functional user to
	 * @param user functional user to set. Can be empty, in that case, user registration is deleted
	 */
	public static void set(LyoOAuthConsumer consumer, Optional<FunctionalUser> user) {
		Objects.requireNonNull(consumer, "Consumer must not be null");
		// An empty identifier is handled like an empty Optional, so of() never yields an empty
		// identifier. The Optional itself must not be null.
		if (user.isPresent() && !user.get().getIdentifier().isEmpty()) {
			consumer.setProperty(PROPERTY_FUNCTIONAL_USER, user.get().getIdentifier());
		} else {
			consumer.setProperty(PROPERTY_FUNCTIONAL_USER, null);
		}
	}

	private final String identifier;

	/**
	 *
	 * @param identifier unique identifier of a functional user. Never null.
	 * @throws NullPointerException if identifier is null
	 */
	public FunctionalUser(String identifier) {
		super();
		Objects.requireNonNull(identifier, "Identifier must not be null");
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return this.identifier;
	}

	/**
	 * @return same value as {@link #getIdentifier()}
	 */
	@Override
	public String toString() {
		return this.identifier;
	}

}
