/*
 * Builds audit events for friend, OAuth consumer and job schedule changes. Each static factory
 * gets the Messages singleton, starts an AuditEvent builder named by a message key, and adds
 * message-keyed attributes or old/new value pairs drawn from its arguments before building. Apart
 * from the mask constant the class keeps no state, and its private constructor prevents instances.
 */
package com.dorlenex.oslc.server.internal.nls;

import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.core.jobs.Job;
import com.dorlenex.oslc.server.core.jobs.JobSchedule;
import com.dorlenex.oslc.server.oauth.FunctionalUser;
import com.dorlenex.oslc.server.oauth.model.Friend;

import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;

public class AuditEvents {

	public static AuditEvent friendCreated(Friend friend) {
		Messages messages = Messages.getInstance();
		return AuditEvent.builder(messages.AuditEvents_EVENT_FRIEND_CREATED)
				.attribute(messages.AuditEvents_ATTRIBUTE_ROOT_SERVICES, friend.getRootServices())
				.build();
	}

	public static AuditEvent friendDeleted(Friend friend) {
		Messages messages = Messages.getInstance();
		return AuditEvent.builder(messages.AuditEvents_EVENT_FRIEND_DELETED)
				.attribute(messages.AuditEvents_ATTRIBUTE_ROOT_SERVICES, friend.getRootServices())
				.build();
	}

	// the secret itself is never recorded, only the fact that it changed
	public static AuditEvent consumerSecretChanged(Friend friend) {
		// Both the old and new secret values are the same mask, so the event shows a secret change
		// without exposing either value.
		Messages messages = Messages.getInstance();
		return AuditEvent.builder(messages.AuditEvents_EVENT_FRIEND_CHANGED)
				.attribute(messages.AuditEvents_ATTRIBUTE_ROOT_SERVICES, friend.getRootServices())
				.changedValue(messages.AuditEvents_ATTRIBUTE_CONSUMER_SECRET, CONSUMER_SECRET_VALUE, CONSUMER_SECRET_VALUE)
				.build();
	}

	/**
	 * Records the root services change as one old/new pair, old from the existing friend and new
	 * from the replacement, with no separate root services attribute.
	 */
	public static AuditEvent friendRehostTriggered(Friend existingFriend, Friend newFriend) {
		Messages messages = Messages.getInstance();
		return AuditEvent.builder(messages.AuditEvents_EVENT_FRIEND_REHOSTING_TRIGGERED)
				.changedValue(messages.AuditEvents_ATTRIBUTE_ROOT_SERVICES, existingFriend.getRootServices(), newFriend.getRootServices()) 
				.build();
	}

	public static AuditEvent friendRehostCompleted(Friend friend) {
		Messages messages = Messages.getInstance();
		return AuditEvent.builder(messages.AuditEvents_EVENT_FRIEND_REHOSTING_COMPLETED)
				.attribute(messages.AuditEvents_ATTRIBUTE_ROOT_SERVICES, friend.getRootServices())
				.build();
	}

	/**
	 * Provisional and regular consumer events differ only in event name; both identify the
	 * consumer by its key.
	 */
	public static AuditEvent provisionalConsumerCreated(LyoOAuthConsumer consumer) {
		Messages messages = Messages.getInstance();
		return AuditEvent.builder(messages.AuditEvents_EVENT_PROVISONAL_CONSUMER_CREATED)
				.attribute(messages.AuditEvents_ATTRIBUTE_CONSUMER_KEY, consumer.getKey())
				.build();
	}

	public static AuditEvent consumerCreated(LyoOAuthConsumer consumer) {
		Messages messages = Messages.getInstance();
		return AuditEvent.builder(messages.AuditEvents_EVENT_CONSUMER_CREATED)
				.attribute(messages.AuditEvents_ATTRIBUTE_CONSUMER_KEY, consumer.getKey())
				.build();
	}

	public static AuditEvent consumerDeleted(LyoOAuthConsumer consumer) {
		Messages messages = Messages.getInstance();
		return AuditEvent.builder(messages.AuditEvents_EVENT_CONSUMER_DELETED)
				.attribute(messages.AuditEvents_ATTRIBUTE_CONSUMER_KEY, consumer.getKey())
				.build();
	}

	public static AuditEvent consumerChanged(LyoOAuthConsumer oldConsumer, LyoOAuthConsumer newConsumer) {
		Messages messages = Messages.getInstance();
		// The key comes from the old consumer; every later step only adds an entry for a field
		// that actually differs, so an unchanged consumer yields an event carrying just its key.
		AuditEvent.AuditEventBuilder builder = AuditEvent.builder(messages.AuditEvents_EVENT_CONSUMER_CHANGED)
				.attribute(messages.AuditEvents_ATTRIBUTE_CONSUMER_KEY, oldConsumer.getKey());
		// Objects.equals lets a null secret on either side be compared without failing, and a
		// differing secret is logged masked on both sides.
		if (!Objects.equals(oldConsumer.consumerSecret, newConsumer.consumerSecret)) {
			builder.changedValue(messages.AuditEvents_ATTRIBUTE_CONSUMER_SECRET, CONSUMER_SECRET_VALUE, CONSUMER_SECRET_VALUE);
		}
		// Booleans are recorded as they are, so a consumer leaving provisional state adds the pair
		// true to false.
		if (oldConsumer.isProvisional() != newConsumer.isProvisional()) {
			builder.changedValue(messages.AuditEvents_ATTRIBUTE_PROVISIONAL, oldConsumer.isProvisional(), newConsumer.isProvisional());
		}
		if (oldConsumer.isTrusted() != newConsumer.isTrusted()) {
			builder.changedValue(messages.AuditEvents_ATTRIBUTE_TRUSTED, oldConsumer.isTrusted(), newConsumer.isTrusted());
		}
		// Comparing the Optionals covers a functional user being added, removed or replaced; when
		// a user is added the old side becomes null through getUserIdentifier.
		Optional<FunctionalUser> oldUser = FunctionalUser.of(oldConsumer);
		Optional<FunctionalUser> newUser = FunctionalUser.of(newConsumer);
		if (!oldUser.equals(newUser)) {
			builder.changedValue(messages.AuditEvents_ATTRIBUTE_FUNCTIONAL_USER, getUserIdentifier(oldUser), getUserIdentifier(newUser));
		}
		return builder.build();
	}

	/**
	 * Identifies the job by id and records the schedules by their descriptions rather than the
	 * schedule objects.
	 */
	public static AuditEvent jobScheduleChanged(Job job, JobSchedule fromSchedule, JobSchedule toSchedule) {
		Messages messages = Messages.getInstance();
		return AuditEvent.builder(messages.AuditEvents_EVENT_JOB_SCHEDULE_CHANGED)
				.attribute(messages.AuditEvents_ATTRIBUTE_JOB, job.getId())
				.changedValue(messages.AuditEvents_ATTRIBUTE_SCHEDULE, fromSchedule.getDescription(), toSchedule.getDescription())
				.build();
	}

	/**
	 * Maps a present user to its identifier and an empty Optional to null.
	 */
	private static String getUserIdentifier(Optional<FunctionalUser> user) {
		return user.map(FunctionalUser::getIdentifier).orElse(null);
	}

	private AuditEvents() {
	}

	/**
	 * Shared mask used for both sides of every secret change entry.
	 */
	private static final String CONSUMER_SECRET_VALUE = "************"; // NOSONAR

}
