/*
 * Each method builds an audit event that carries only a message, looked up through
 * Messages.getInstance() when the event is created. The text therefore follows the locales
 * Messages resolves at that moment.
 */
package com.dorlenex.oslc.broker.internal.nls;

import com.dorlenex.oslc.server.audit.model.AuditEvent;

/**
 * Factory for application specific audit events.
 */
public class AuditEvents {

	public static AuditEvent supportZipDownloadedEvent() {
		Messages messages = Messages.getInstance();
		return AuditEvent.builder(messages.AuditEvents_SUPPORT_ZIP_DOWNLOADED).build();
	}

	public static AuditEvent applicationIsInitializedEvent() {
		Messages messages = Messages.getInstance();
		return AuditEvent.builder(messages.AuditEvents_APPLICATION_IS_INITIALIZED).build();
	}

	private AuditEvents() {
	}

}
