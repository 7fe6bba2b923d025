/*
 * Caches root services documents by URI and also caches fetch failures, so while a failure is
 * stored each lookup for that URI rethrows it without contacting the server. A failed fetch stores
 * the exception and has ReconnectManager run a ReconnectTask on a shared daemon Timer once per
 * minute. A successful retry stores the document and clears the failure; when the attempts run out
 * the task is dropped and the failure cleared, so the next lookup fetches again. update and
 * invalidate clear the failure entry too, so a stored document is not hidden behind an old
 * exception.
 */
package com.dorlenex.oslc.client.requests.cache;

import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.requests.GetRootServices;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.solstice.core.util.Throwables;

import java.net.ConnectException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RootServicesCache implements ResourceCache<URI> {

	private static RootServicesCache instance;

	/**
	 * One minute in milliseconds, 60000, used as the delay before every reconnection attempt.
	 */
	private static final long RECONNECTION_DELAY = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
	private static final Logger LOGGER = LoggerFactory.getLogger(RootServicesCache.class);

	private final Cache<URI, RootServices> resourcesCache;
	private final Cache<URI, ClientRuntimeException> failuresCache;
	private final int reconnectionAttempts;

	private final ReconnectManager reconnectionManager;

	public static synchronized RootServicesCache getInstance() {
		if (instance == null) {
			instance = new RootServicesCache();
		}
		return instance;
	}

	private RootServicesCache() {
		this.reconnectionManager = new ReconnectManager();
		this.resourcesCache = Caches.rootServices();
		this.failuresCache = Caches.rootServicesFailure();
		// Integer division of the failure expiration by 60000; for example 300000 gives 5
		// attempts, and any value below 60000 gives 0.
		this.reconnectionAttempts = (int) (Caches.rootServicesFailureExpiration() / RECONNECTION_DELAY);
	}

	@Override
	public void invalidate(URI uri) {
		resourcesCache.invalidate(uri);
		failuresCache.invalidate(uri);
	}

	@Override
	public void invalidateAll() {
		resourcesCache.invalidateAll();
		failuresCache.invalidateAll();
	}

	public void update(URI uri, RootServices rootServices) {
		LOGGER.debug("Updating root services in cache {}", uri);
		resourcesCache.put(uri, rootServices);
		failuresCache.invalidate(uri);
	}

	/**
	 * Only ClientRuntimeException is cached and triggers reconnection; any other exception from
	 * the fetch propagates without being stored.
	 */
	public RootServices getRootServices(URI uri) {
		// first get failure if any
		ClientRuntimeException failure = failuresCache.getIfPresent(uri);
		if (failure != null) {
			// The same exception instance is thrown on every call until the entry expires, is
			// invalidated, or a reconnect succeeds.
			throw failure;
		}
		// get root services if any
		try {
			RootServices rootServices = resourcesCache.getIfPresent(uri);
			if (rootServices == null) {
				LOGGER.debug("Refreshing root services in cache {}", uri);
				rootServices = new GetRootServices<RootServices>(uri, RootServices.class).call();
				resourcesCache.put(uri, rootServices);
			}
			return Resources.clone(rootServices);
		} catch (ClientRuntimeException e) {
			failuresCache.put(uri, e);
			// while the failure is cached, further invocations on this root services rethrow it;
			// meanwhile the server is periodically checked for reconnection.
			reconnectionManager.schedule(uri);
			throw e;
		}
	}

	private class ReconnectManager {

		private Timer timer;
		private final Map<URI, ReconnectTask> reconnectTasks;

		private ReconnectManager() {
			this.reconnectTasks = Collections.synchronizedMap(new HashMap<URI, ReconnectTask>());
		}

		/**
		 * Created lazily as a daemon timer so it does not keep the JVM alive; synchronized so one
		 * manager never makes two timers.
		 */
		private synchronized Timer getConnectionCheckerTime() {
			if (this.timer == null) {
				this.timer = new Timer(true);
			}
			return this.timer;
		}

		/**
		 * A pending task for this URI has its count restarted at attempt 1 instead of a second
		 * task being queued; otherwise a new task is registered and run after one minute.
		 */
		private void schedule(URI uri) {
			ReconnectTask task = reconnectTasks.get(uri);
			if (task != null) {
				task.reset();
			} else {
				task = new ReconnectTask(uri);
				reconnectTasks.put(uri, task);
				getConnectionCheckerTime().schedule(task, RECONNECTION_DELAY);
			}
		}

		/**
		 * A TimerTask can be scheduled only once, so each further attempt needs a new task
		 * carrying the attempt number; it replaces the map entry so that reset in schedule reaches
		 * the pending task.
		 */
		private void reschedule(URI uri, int currentAttempt) {
			ReconnectTask task = new ReconnectTask(uri, currentAttempt);
			reconnectTasks.put(uri, task);
			getConnectionCheckerTime().schedule(task, RECONNECTION_DELAY);
		}

		/**
		 * Clearing the failure lets the next getRootServices call fetch again instead of
		 * rethrowing.
		 */
		private void discard(URI uri) {
			reconnectTasks.remove(uri);
			failuresCache.invalidate(uri);
		}
	}

	/*
	 * Tries to reach the root services again after a failure, rescheduling itself
	 * until it succeeds or the allowed number of attempts is exhausted.
	 */
	private class ReconnectTask extends TimerTask {

		private final URI uri;
		private final AtomicInteger currentAttempt;

		private ReconnectTask(URI uri) {
			this(uri, 1);
		}

		private ReconnectTask(URI uri, int currentAttempt) {
			this.uri = uri;
			this.currentAttempt = new AtomicInteger(currentAttempt);
		}

		private void reset() {
			currentAttempt.set(1);
		}

		@Override
		public void run() {
			boolean discardTask = true;
			try {
				LOGGER.debug("Trying to reconnect to root services ({}): {}", currentAttempt, uri); //$NON-NLS-1$
				RootServices rootServices = new GetRootServices<RootServices>(uri, RootServices.class).call();
				discardTask = false;
				// Removing the entry first means a later failure for this URI starts a fresh task
				// instead of resetting this finished one.
				reconnectionManager.reconnectTasks.remove(uri);

				// reconnect check succeeded, reset both caches
				LOGGER.debug("Successfully reconnected to root services: {}", uri); //$NON-NLS-1$
				resourcesCache.put(uri, rootServices);
				failuresCache.invalidate(uri);
			} catch (ClientRuntimeException e) {
				// Only the presence of one of these types anywhere in the cause chain matters; a
				// ClientWebException is logged by its message, other causes by toString so their
				// type shows.
				Optional<Throwable> cause = Throwables.getCauseInChain(e, UnknownHostException.class, ConnectException.class, ClientWebException.class);
				if (cause.isPresent()) {
					String message = "Failed to reconnect to root services ({}): {} ({})"; //$NON-NLS-1$
					// known connection failure: the complete stacktrace is only logged at debug level
					String causeMessage = (cause.get() instanceof ClientWebException) ? cause.get().getMessage() : cause.get().toString();
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(message, new Object[] { currentAttempt, uri, causeMessage, e });
					} else {
						LOGGER.error(message, new Object[] { currentAttempt, uri, causeMessage });
					}
				} else {
					String message = "Failed to reconnect to root services ({}): {}"; //$NON-NLS-1$
					// other unexpected exception, print complete stacktrace
					LOGGER.error(message, new Object[] { currentAttempt, uri, e });
				}

				// root services re-connection failed, check if a new attempt is needed
				if (currentAttempt.incrementAndGet() <= reconnectionAttempts) {
					// root services more attempts allowed, reschedule from where you were
					discardTask = false;
					// With 5 allowed attempts, runs 1 to 4 reschedule; the fifth run increments
					// the count to 6, exceeds the limit and is discarded. With 0 or 1 allowed
					// attempts only one run happens.
					reconnectionManager.reschedule(uri, currentAttempt.get());
				} else {
					LOGGER.debug("Discarding reconnection for too many failed attempts: {}", uri); //$NON-NLS-1$
					discardTask = true; // reconnection attempts finished
				}
			} finally {
				if (discardTask) {
					reconnectionManager.discard(uri);
				}
			}
		}

	}

}
