/*
 * Registers and starts the Windchill processing queues that carry TRS resource events, one per
 * domain (AM, CM, process), adds batches of events to the matching queue, and reports each queue's
 * state. initProcessingQueues must have run on a method server with wt.queue.executeQueues set to
 * true before addEvents can succeed. addEvents rejects a queue that is missing, STOPPED or READY.
 * Every queue access runs with the administrator as effective principal, and the previous
 * principal or context is restored afterwards. Each queue entry names a consumer class and its
 * consume method, which the queue invokes later with the event list.
 */
package com.dorlenex.oslc.app.wc.server.trs;

import com.dorlenex.oslc.app.wc.server.am.trs.AMTrsEventQueueEntryConsumer;
import com.dorlenex.oslc.app.wc.server.cm.trs.CMTrsEventQueueEntryConsumer;
import com.dorlenex.oslc.app.wc.server.process.trs.ProcessTrsEventQueueEntryConsumer;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.org.WTPrincipal;
import wt.queue.ProcessingQueue;
import wt.queue.QueueHelper;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Helper to manage Queue registration and to add entry to a queue Have a look at
 * {@link AMTrsEventQueueEntryConsumer}, {@link CMTrsEventQueueEntryConsumer},
 * {@link ProcessTrsEventQueueEntryConsumer} for the consume method of each queue
 *
 */
public class TrsEventQueueHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(TrsEventQueueHelper.class);

	public static final String AM_TRS_EVENT_QUEUE_NAME = "OslcConnectTRSAmEvent";
	public static final String CM_TRS_EVENT_QUEUE_NAME = "OslcConnectTRSCmEvent";
	public static final String PROCESS_TRS_EVENT_QUEUE_NAME = "OslcConnectTRSProcessEvent";

	// if you add a new queue, declare the queue name in QUEUES list
	private static final String[] QUEUES = { AM_TRS_EVENT_QUEUE_NAME, CM_TRS_EVENT_QUEUE_NAME,
			PROCESS_TRS_EVENT_QUEUE_NAME };
	/**
	 * Fully qualified consumer class names passed to addEntry, so the queue can locate the class
	 * that receives the events.
	 */
	private static final String AM_TRS_EVENT_QUEUE_ENTRY_INVOKED_CLASS_NAME = AMTrsEventQueueEntryConsumer.class
			.getName();
	private static final String CM_TRS_EVENT_QUEUE_ENTRY_INVOKED_CLASS_NAME = CMTrsEventQueueEntryConsumer.class
			.getName();
	private static final String PROCESS_TRS_EVENT_QUEUE_ENTRY_INVOKED_CLASS_NAME = ProcessTrsEventQueueEntryConsumer.class
			.getName();

	/**
	 * The single method invoked on the consumer class for every entry. It must accept the one
	 * ArrayList argument that addEvents declares in argTypes.
	 */
	private static final String QUEUE_ENTRY_INVOKED_METHOD = "consume";

	private static final String QUEUE_STATE_STOPPED = "STOPPED";

	private static final String QUEUE_STATE_READY = "READY";

	public static final String PROPERTY_EXECUTE_QUEUES = "wt.queue.executeQueues";


	/**
	 * Initializes and starts the queues if the property <i>wt.queue.executeQueues</i> is set
	 */
	public void initProcessingQueues() {
		// Any failure, including the property lookup, queue creation or queue start, is logged and
		// swallowed, so the caller continues without the queues.
		try {
			// Boolean.valueOf yields true only for "true", ignoring case. A missing property gives
			// false, so the queues start only when they are explicitly enabled.
			Boolean executeQueues = Boolean
					.valueOf(WTProperties.getServerProperties().getProperty(PROPERTY_EXECUTE_QUEUES));
			if (executeQueues != null && executeQueues) {
				// A fresh session context isolates the administrator principal. The finally block
				// restores the caller's context even if creating or starting a queue throws.
				SessionContext previous = SessionContext.newContext();
				try {
					WTPrincipal administrator = SessionHelper.manager.getAdministrator();
					SessionContext.setEffectivePrincipal(administrator);
					for (String queue : QUEUES) {
						String queueName = queue;
						// A null lookup means the queue does not exist yet, so it is created and
						// then started. An existing queue is started directly, so each call
						// touches all three queue names.
						Optional<ProcessingQueue> eventQueue = Optional
								.ofNullable((ProcessingQueue) QueueHelper.manager.getQueue(queueName, ProcessingQueue.class));
						if (!eventQueue.isPresent()) {
							ProcessingQueue newEventQueue = QueueHelper.manager.createQueue(queueName);
							QueueHelper.manager.startQueue(newEventQueue);
						} else {
							QueueHelper.manager.startQueue(eventQueue.get());
						}
					}
				} finally {
					SessionContext.setContext(previous);
				}
				LOGGER.debug(
						"Finished init processing queues on this Method server that will execute queues entries for TRS events");
			} else {
				LOGGER.debug(
						"abort init processing queues on this Method server since property wt.queue.executeQueues is not set or set to false");
			}
		} catch (Exception e) {
			LOGGER.error("Failed to start Windchill processing queues for TRS events", e);
		}
	}

	public void addEvents(String domain, ResourceEvent... events) throws WTException {

		String queueName;
		String invokedClassName;

		switch (domain) {
		case "http://open-services.net/ns/cm#":
			queueName = CM_TRS_EVENT_QUEUE_NAME;
			invokedClassName = CM_TRS_EVENT_QUEUE_ENTRY_INVOKED_CLASS_NAME;
			break;
		case "http://open-services.net/ns/am#":
			queueName = AM_TRS_EVENT_QUEUE_NAME;
			invokedClassName = AM_TRS_EVENT_QUEUE_ENTRY_INVOKED_CLASS_NAME;
			break;
		case "http://jazz.net/ns/process#":
			queueName = PROCESS_TRS_EVENT_QUEUE_NAME;
			invokedClassName = PROCESS_TRS_EVENT_QUEUE_ENTRY_INVOKED_CLASS_NAME;
			break;
		default:
			throw new WTException("unkown TRS domain");
		}

		// argTypes declares ArrayList, matching the runtime type of the single list placed in
		// args.
		Class[] argTypes = new Class[] { ArrayList.class };

		// Each event is wrapped through SerializableResourceEvent.of, and the wrapped events
		// become the entry's argument list in their original order.
		ArrayList<SerializableResourceEvent> eventList = new ArrayList<>();
		for (ResourceEvent event : events) {
			eventList.add(SerializableResourceEvent.of(event));
		}

		Object[] args = new Object[] { eventList };

		WTPrincipal administrator = SessionHelper.manager.getAdministrator();
		// setEffectivePrincipal returns the prior principal, which the finally block puts back
		// whether or not the entry is added.
		WTPrincipal previous = SessionContext.setEffectivePrincipal(administrator);
		try {
			Optional<ProcessingQueue> eventQueue = Optional
					.ofNullable((ProcessingQueue) QueueHelper.manager.getQueue(queueName, ProcessingQueue.class));
			if (!eventQueue.isPresent()) {
				throw new WTException(String.format("Failed to get queue %s", queueName));
			} else {
				// Entries are added only when the queue is in neither STOPPED nor READY state.
				// Either of those states raises a WTException that names the queue.
				if (QUEUE_STATE_STOPPED.equals(eventQueue.get().getQueueState())) {
					throw new WTException(String.format("Queue stopped %s", queueName));
				}
				if (QUEUE_STATE_READY.equals(eventQueue.get().getQueueState())) {
					throw new WTException(String.format("Queue in Ready state %s", queueName));
				}
				// The entry is owned by the administrator and, when processed, calls consume on
				// invokedClassName with the event list.
				eventQueue.get().addEntry(administrator, QUEUE_ENTRY_INVOKED_METHOD, invokedClassName, argTypes, args);
				LOGGER.debug("Added new queueEntry to call '{}.{}", invokedClassName, QUEUE_ENTRY_INVOKED_METHOD);
			}
		} finally {
			SessionContext.setEffectivePrincipal(previous);
		}
	}

	/**
	 * Builds one QueueStatus per name in QUEUES, in that order. A queue that was never created
	 * reports "NONEXISTENT". A failure on one queue is logged and reported as "UNKNOWN ERROR"
	 * without stopping the others.
	 */
	public List<QueueStatus> getQueueStatusList() {
		List<QueueStatus> result = new ArrayList<QueueStatus>();
		for (String queue : QUEUES) {
			String queueState;
			try {
				WTPrincipal administrator = SessionHelper.manager.getAdministrator();
				WTPrincipal previous = SessionContext.setEffectivePrincipal(administrator);
				try {
					Optional<ProcessingQueue> eventQueue = Optional
							.ofNullable((ProcessingQueue) QueueHelper.manager.getQueue(queue, ProcessingQueue.class));
					if (!eventQueue.isPresent()) {
						queueState = "NONEXISTENT";
					} else {
						queueState = eventQueue.get().getQueueState();
					}
				} finally {
					SessionContext.setEffectivePrincipal(previous);
				}
			} catch (Exception e) {
				LOGGER.error("Failed to get Windchill processing queues status for TRS events", e);
				queueState = "UNKNOWN ERROR";
			}
			result.add(new QueueStatus(queue, queueState));
		}
		return result;
	}

	/**
	 * Immutable pair of a queue name and the state string read when the status list was built.
	 */
	public static class QueueStatus {
		private final String queueName;
		private final String queueState;

		public QueueStatus(String queueName, String queueState) {
			this.queueName = queueName;
			this.queueState = queueState;
		}

		public String getQueueName() {
			return queueName;
		}

		public String getQueueState() {
			return queueState;
		}
	}

}
