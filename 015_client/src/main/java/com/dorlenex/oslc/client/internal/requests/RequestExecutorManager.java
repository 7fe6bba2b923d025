package com.dorlenex.oslc.client.internal.requests;

import com.dorlenex.oslc.core.util.Threads;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link RequestExecutorManager} manages requests to be treated in parallel through an {@link ExecutorService}.
 */
public class RequestExecutorManager {
	
	private final ExecutorService executor;
	/**
	 * There is one monitor per manager, shared with tasks through getCancellationMonitor. Once
	 * canceled, it is never reset.
	 */
	private final CancellationMonitor monitor;

	/**
	 * Creates an executor manager backed by a fixed pool of threads.
	 * 
	 * @param nThreads the number of threads in the pool
	 * 
	 * @return newly created {@link RequestExecutorManager} backed by a fixed pool of threads
	 */
	public static RequestExecutorManager newFixedThreadPool(int nThreads) {
		// nThreads must be positive, otherwise Executors throws IllegalArgumentException.
		ThreadFactory factory = Threads.getThreadFactory();
		ExecutorService executor = Executors.newFixedThreadPool(nThreads, factory);
		return new RequestExecutorManager(executor);
	}

	/**
	 * Creates an executor manager backed by given {@link ExecutorService}.
	 * 
	 * @param executor the backing executor service
	 */
	public RequestExecutorManager(ExecutorService executor) {
		this.executor = Objects.requireNonNull(executor, "Executor cannot be null");
		monitor = new CancellationMonitor();
	}

	/**
	 * Returns the backing executor service used by this executor manager.
	 * 
	 * @return the backing executor service used by this executor manager
	 */
	public ExecutorService getExecutor() {
		return executor;
	}

	/**
	 * Returns the cancellation monitor used by this executor manager.
	 * 
	 * @return the cancellation monitor used by this executor manager
	 */
	public CancellationMonitor getCancellationMonitor() {
		return monitor;
	}
	
	/**
	 * Initiates an orderly shutdown of the backing executor service, but waits for all tasks to complete, or for
	 * cancellation signal to be signalled, or for the specified {@link RequestTimeout} to elapse in order to force
	 * shutdown.
	 * 
	 * @param timeout the timeout to wait tasks completion before forcing shutdown
	 */
	public void shutdownAndWait(RequestTimeout timeout) {
		Objects.requireNonNull(timeout, "Timeout cannot be null");
		
		// don't accept new tasks
		executor.shutdown();
		
		// wait for pending tasks to complete
		try {
			// Absolute deadline in milliseconds. With the CONNECTION default of 60000, it falls
			// one minute after this call.
			long expiration = System.currentTimeMillis() + timeout.getValue();
			while (!executor.isTerminated() && !monitor.isCanceled()) {
				// The wait is kept to 50 ms so that a cancellation or the deadline is noticed
				// soon, not only when the executor terminates.
				executor.awaitTermination(50, TimeUnit.MILLISECONDS);
				// check if the timeout elapsed, in which case force shutdown by cancelling ongoing tasks
				if (System.currentTimeMillis() > expiration) {
					break;
				}
			}
			
			// force shutdown on timeout
			forceShutdown();

		} catch (InterruptedException e) {
			// Tasks are canceled first, and then the interrupt flag is restored so callers can
			// still see it.
			forceShutdown();
			// restore the interrupted status
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Force shutdown by cancelling ongoing tasks.
	 */
	private void forceShutdown() {
		// Cancellation is cooperative: only the flag is set, and threads are not interrupted.
		// Tasks must poll isCanceled, and a task that ignores the flag keeps running after
		// shutdownAndWait returns.
		if (!executor.isTerminated()) {
			// force cancellation of pending tasks
			monitor.cancel();
		}
	}
	
	/**
	 * Class in charge of monitoring whether cancellation has previously been requested.
	 */
	public static class CancellationMonitor {
		
		/**
		 * AtomicBoolean makes a cancel from the waiting thread visible to the pool threads.
		 */
		private final AtomicBoolean canceled;
		
		public CancellationMonitor() {
			this.canceled = new AtomicBoolean();
		}
		
		/**
		 * Returns {@code true} if cancellation has previously been requested.
		 * 
		 * @return {@code true} if cancellation has previously been requested
		 */
		public boolean isCanceled() {
			return canceled.get();
		}
		
		public void cancel() {
			canceled.set(true);
		}
		
	}
	
}
