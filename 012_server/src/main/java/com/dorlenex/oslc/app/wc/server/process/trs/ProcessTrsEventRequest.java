package com.dorlenex.oslc.app.wc.server.process.trs;

import com.dorlenex.oslc.app.wc.server.trs.AsynchronousTrsEventRequest;

/**
 * Represents an asynchronous TRS event request specifically for the Process module.
 *
 * <p>This class associates the request with the Process namespace.</p>
 */
public class ProcessTrsEventRequest extends AsynchronousTrsEventRequest {

	// Constructor assigns the namespace for Process module-specific events
	public ProcessTrsEventRequest() {
		// Namespace URI that tags requests from this module as Process domain events.
		super("http://jazz.net/ns/process#");
	}
}
