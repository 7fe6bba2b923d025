/*
 * Keeps one process-wide audit store behind a static accessor and falls back to a store that
 * discards events when none has been set. Every store installed through setInstance is wrapped, so
 * each event is checked before the wrapped store receives it. The check requires a non-null event
 * with a non-empty title and level, and a title or label on every attribute, changed value and
 * affected resource. Export requests pass straight through to the wrapped store.
 */
package com.dorlenex.oslc.server.audit;

import com.dorlenex.oslc.server.audit.model.AuditAttribute;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.audit.model.ChangedValue;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.StreamingOutput;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AuditStore {

	private static final Logger LOGGER = LoggerFactory.getLogger(AuditStore.class);

	private static AuditStore instance;

	/**
	 * Installs the no-op store on the first call if nothing was set, so callers never receive
	 * null.
	 */
	public static synchronized AuditStore getInstance() {
		if (instance == null) {
			setInstance(NoopAuditSore.NOOP);
			LOGGER.debug("Using a no-op Audit Store");
		}
		return instance;
	}

	public static synchronized void setInstance(AuditStore store) {
		Objects.requireNonNull(store, "A store must be provided");
		// Wrapping happens here, so the no-op fallback is validated too, and a store registered
		// directly can never bypass the checks.
		instance = new ValidatingAuditStore(store);
	}

	public abstract void store(AuditEvent event);

	/**
	 * Gets an export of the stored events in the first of the given media types that this store
	 * supports.
	 * @param mediaTypes the acceptable media types, in order of preference
	 * @return the export, written when the response is sent
	 * @throws UnsupportedOperationException if no given media type is supported, which is the
	 *         default
	 */
	public StreamingOutput getExporter(List<MediaType> mediaTypes) {
		throw new UnsupportedOperationException("Audit events cannot be exported as " + mediaTypes);
	}

	private static class NoopAuditSore extends AuditStore {
		private static final AuditStore NOOP = new NoopAuditSore();

		@Override
		public void store(AuditEvent event) {
			// Nothing to do
		}
	}
	
	private static class ValidatingAuditStore extends AuditStore {
		private final AuditStore delegate;
		
		private ValidatingAuditStore(AuditStore delegate) {
			this.delegate = delegate;
		}
		
		@Override
		public void store(AuditEvent event) {
			// Validation runs first, so an invalid event throws before the delegate stores
			// anything.
			validateEvent(event);
			delegate.store(event);
		}

		@Override
		public StreamingOutput getExporter(List<MediaType> mediaTypes) {
			return delegate.getExporter(mediaTypes);
		}
		
		private void validateEvent(AuditEvent event) {
			Objects.requireNonNull(event, "Event must not be null");
			Strings.requireNonEmpty(event.getTitle(), "Event title must not be empty");
			Strings.requireNonEmpty(event.getLevel(), "Event level must not be empty");
			
			// Each element of the three arrays is checked in turn, and the first one without a
			// title or label throws.
			Arrays.stream(event.getAuditAttributes()).forEach(ValidatingAuditStore::validateAttribute);
			Arrays.stream(event.getChangedValues()).forEach(ValidatingAuditStore::validateChangedValue);
			Arrays.stream(event.getAffectedResources()).forEach(ValidatingAuditStore::validateAffectedResource);
			
		}
		
		private static void validateAttribute(AuditAttribute attribute) {
			Strings.requireNonEmpty(attribute.getTitle(), "Attribute title must not be null");
		}
		
		private static void validateChangedValue(ChangedValue value) {
			Strings.requireNonEmpty(value.getTitle(), "Changed value title must not be null");
		}
		
		private static void validateAffectedResource(Link resource) {
			Strings.requireNonEmpty(resource.getLabel(), "Affected resource label must not be null");
		}
	}
}
