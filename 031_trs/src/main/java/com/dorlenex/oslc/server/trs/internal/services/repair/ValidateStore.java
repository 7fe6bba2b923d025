/*
 * Repairs a TRS store by comparing it with freshly collected resources and staging the events
 * needed to reconcile the two. call creates two temporary FileTrsStore directories: one gets the
 * current store's in-scope base members, change events and control, and the other gets the base
 * members the collector discovers now. validate then stages creation events for discovered seeds,
 * deletion events for existing seeds and modification events for seeds flagged during discovery,
 * all into stagingResourceEventStore. Three atomic counters accumulate across these passes, are
 * reported through statusConsumer as progress, and become the returned ResourceEventCount, while
 * the finally block deletes both directories.
 */
package com.dorlenex.oslc.server.trs.internal.services.repair;

import com.dorlenex.oslc.server.trs.internal.TrsContext;
import com.dorlenex.oslc.server.trs.internal.services.AbstractCommand;
import com.dorlenex.oslc.server.trs.internal.services.ResourceEventCount;
import com.dorlenex.oslc.server.trs.internal.services.TrsProcess;
import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.FileTrsStore;
import com.dorlenex.oslc.server.trs.store.StagingResourceEventStore;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;
import com.dorlenex.oslc.server.trs.store.TrsStoreFunction;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URI;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidateStore extends AbstractCommand<ResourceEventCount> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ValidateStore.class);

	private final TrsContext trsContext;
	/**
	 * Filters only what is copied from the current store, meaning base members and change events;
	 * discovered seeds are not tested against it.
	 */
	private final Predicate<ResourceSeed> validationScope;
	private final Consumer<TrsProcess.Status> statusConsumer;
	final StagingResourceEventStore stagingResourceEventStore;
	/**
	 * Counters shared by the passes and the anonymous flush callbacks; they only grow during one
	 * call and feed both progress reports and the result.
	 */
	final AtomicLong addedMembers = new AtomicLong();
	final AtomicLong deletedMembers = new AtomicLong();
	private final AtomicLong modifiedMembers = new AtomicLong();

	public ValidateStore(TrsStore store
			, TrackedResourceCollector collector
			, TrsFeed feed
			, TrsContext trsContext
			, Predicate<ResourceSeed> validationScope
			, StagingResourceEventStore stagingResourceEventStore
			, Consumer<TrsProcess.Status> statusConsumer) {
		super(store, collector, feed);
		this.trsContext = trsContext;
		this.validationScope = validationScope;
		this.stagingResourceEventStore = stagingResourceEventStore;
		this.statusConsumer = statusConsumer;
	}

	@Override
	public ResourceEventCount call() throws TrsStoreException {
		// Start as null so the finally block skips a directory that was never created; if the
		// second creation fails, the first directory is still deleted.
		File temporaryDirectoryForExisting = null;
		File temporaryDirectoryForDiscovered = null;
		try {
			temporaryDirectoryForExisting = createTemporaryDirectory();
			temporaryDirectoryForDiscovered = createTemporaryDirectory();
			final URI domain = this.getFeed().getDomain();
			final FileTrsStore existingStore = new FileTrsStore(domain, temporaryDirectoryForExisting);
			final FileTrsStore discoveredStore = new FileTrsStore(domain, temporaryDirectoryForDiscovered);
			return validate(existingStore, discoveredStore);
		} catch (CompletionException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new TrsStoreException("Could not validate the store.", e);
		} finally {
			deleteRecursiveIfExists(temporaryDirectoryForExisting);
			deleteRecursiveIfExists(temporaryDirectoryForDiscovered);
		}
	}

	private ResourceEventCount validate(FileTrsStore existingStore, FileTrsStore discoveredStore) throws TrsStoreException {
		// The current store is snapshotted into the temporary existing store first, and its
		// control is saved after its members and events.
		copyBaseMembers(this.getStore(), existingStore);
		copyChangeEvents(this.getStore(), existingStore);
		existingStore.saveControl(this.getStore().getControl());

		// A HashSet keeps one entry per equal ResourceSeed, so a seed reported more than once
		// yields a single modification event.
		Collection<ResourceSeed> resourcesToModify = new HashSet<>();
		copyDiscoveredBaseMembers(this.getCollector(), discoveredStore, resourcesToModify::add, this.trsContext);

		// Creation events come from the discovered side and deletion events from the existing
		// side; the counters keep accumulating across all three passes before the result is built.
		storeMissingCreationEvents(existingStore, discoveredStore);
		storeMissingDeletionEvents(existingStore, discoveredStore);
		storeMissingModificationEvents(resourcesToModify);
		return new ResourceEventCount(this.addedMembers.get(), this.deletedMembers.get(), this.modifiedMembers.get());
	}

	private static File createTemporaryDirectory() throws TrsStoreException {
		try {
			return Files.createTempDirectory("oslc_").toFile();
		} catch (IOException e) {
			throw new TrsStoreException("Failed to create a temporary directory for TRS Repair", e);
		}
	}

	/**
	 * Depth-first, so a directory's entries are deleted before the directory itself; listFiles
	 * returns null on an I/O error, and the directory deletion is still attempted.
	 */
	private static void deleteRecursiveIfExists(File file) throws TrsStoreException {
		if (file == null) {
			return;
		}
		if (file.isDirectory()) {
			File[] nestedFiles = file.listFiles();
			if (nestedFiles != null) {
				for (File nestedFile : nestedFiles) {
					deleteRecursiveIfExists(nestedFile);
				}
			}
		}
		try {
			Files.deleteIfExists(file.toPath());
		} catch (IOException e) {
			throw new TrsStoreException("Failed to delete temporary file used for TRS Repair", e);
		}
	}

	final void notifyRunning() {
		// longValue and get read the same AtomicLong value; the snapshot reflects the counts
		// reached so far.
		ResourceEventCount eventCount = new ResourceEventCount(this.addedMembers.longValue(), this.deletedMembers.get(), this.modifiedMembers.get());
		this.statusConsumer.accept(TrsProcess.Status.running(eventCount));
	}

	private void storeMissingCreationEvents(TrsStore existingStore, TrsStore discoveredStore) throws TrsStoreException {
		AtomicInteger cycles = new AtomicInteger();
		// The store argument is always null here, and the lambda ignores it.
		apply(unusedNullStore -> {
			final BufferedResourceSeedConsumer consumer = new BufferedResourceSeedConsumer() {
				@Override
				void flush(final ResourceSeedChunk resourceSeeds) throws TrsStoreException {
					// cycles counts flushed chunks and is used only in the debug message.
					cycles.incrementAndGet();
					resourceSeeds.visitChangeEvents(existingStore);
					resourceSeeds.visitBaseMembers(existingStore);
					// For each chunk, existing change events and base members are visited before
					// seeds lacking a creation are staged, and addedMembers is incremented inside
					// the chunk.
					resourceSeeds.addMissingCreationEventsInto(stagingResourceEventStore, addedMembers);
					ValidateStore.this.notifyRunning();
				}
			};
			discoveredStore.collectBaseMembers(Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), consumer);
			// The explicit flush after collection hands over seeds still buffered when collection
			// ends.
			consumer.flush();
			return null;
		});
		LOGGER.debug("Validation added {} creation events in stage store (with {} cycles)", addedMembers, cycles);
	}

	private void storeMissingDeletionEvents(TrsStore existingStore, TrsStore discoveredStore) throws TrsStoreException {
		AtomicInteger cycles = new AtomicInteger();
		apply(unusedNullStore -> {
			// Switches flush between two phases: while existing base members are streamed, the
			// chunk's change events are removed from the existing store; afterwards they are only
			// visited.
			AtomicBoolean isVisitingBaseMembers = new AtomicBoolean(true);
			final BufferedResourceSeedConsumer consumer = new BufferedResourceSeedConsumer() {
				@Override
				void flush(final ResourceSeedChunk resourceSeeds) throws TrsStoreException {
					cycles.incrementAndGet();
					if (isVisitingBaseMembers.get()) {
						resourceSeeds.removeChangeEventsFrom(existingStore);
					} else {
						resourceSeeds.visitChangeEvents(existingStore);
					}
					// The seeds to visit are reset before the chunk is checked against the
					// discovered store's base members, and deletedMembers is incremented for each
					// staged deletion.
					resourceSeeds.resetSeedsToVisit();
					resourceSeeds.removeBaseMembersFrom(discoveredStore);
					resourceSeeds.addMissingDeletionEventsInto(stagingResourceEventStore, deletedMembers);
					ValidateStore.this.notifyRunning();
				}
			};
			existingStore.collectBaseMembers(Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), consumer);
			consumer.flush();
			isVisitingBaseMembers.set(false);
			// Second phase: resources that appear in the existing store only through CREATED
			// change events are fed through the same consumer, so they are checked against the
			// discovered store too.
			existingStore.collectChangeEventSeeds(Optional.empty(), Optional.of(ResourceEvent.Type.CREATED), changeEvent -> {
				consumer.accept(changeEvent.getResourceEvent().getResourceSeed());
			});
			consumer.flush();
			LOGGER.debug("Validation added {} deletion events in stage store (with {} cycles)", deletedMembers, cycles);
			return null;
		});
	}

	private void storeMissingModificationEvents(final Collection<ResourceSeed> resourceSeeds) throws TrsStoreException {
		// Each collected seed becomes exactly one MODIFIED event, and the counter rises once per
		// event.
		stagingResourceEventStore.store(consumer -> {
			resourceSeeds.forEach(resourceSeed -> {
				ResourceEvent resourceEvent = ResourceEvent.Type.MODIFIED.of(resourceSeed);
				consumer.accept(resourceEvent);
				modifiedMembers.incrementAndGet();
				LOGGER.trace("[*] modification event for {}", resourceSeed);
			});
			return null;
		});
		this.notifyRunning();
		LOGGER.debug("Validation added {} modification events in stage store", modifiedMembers);
	}

	/**
	 * Calls the function with a null store and unwraps an UndeclaredThrowableException whose cause
	 * is a TrsStoreException, restoring the checked exception that the inner lambdas had to wrap;
	 * any other cause is rethrown as is.
	 */
	private static <R> R apply(TrsStoreFunction<R> function) throws TrsStoreException {
		try {
			return function.apply(null);
		} catch (UndeclaredThrowableException e) {
			Throwable cause = e.getCause();
			if (cause instanceof TrsStoreException) {
				throw (TrsStoreException) cause;
			} else {
				throw e;
			}
		}
	}

	private void copyBaseMembers(TrsStore from, TrsStore to) throws TrsStoreException {
		// Running status is sent before and after each copy, so long copies still report progress.
		this.statusConsumer.accept(TrsProcess.Status.running());
		apply(unusedNullStore -> {
			to.addBaseMembers(consumer -> {
				try {
					from.collectBaseMembers(Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), seed -> {
						if (this.validationScope.test(seed)) {
							consumer.accept(seed);
						}
					});
				} catch (TrsStoreException e) {
					// The store callback cannot throw the checked exception directly, so it is
					// wrapped here and unwrapped again by apply.
					throw new UndeclaredThrowableException(e);
				}
				return null;
			});
			return null;
		});
		this.statusConsumer.accept(TrsProcess.Status.running());
	}

	private void copyChangeEvents(TrsStore from, TrsStore to) throws TrsStoreException {
		this.statusConsumer.accept(TrsProcess.Status.running());

		apply(unusedNullStore -> {
			to.pushResourceEvents(consumer -> {
				try {
					// Optional.ofNullable makes collection unbounded when the control has no base
					// cutoff event.
					Optional<ChangeEventSeed> baseCutoffEvent = Optional.ofNullable(from.getControl().getBaseCutoffEvent());
					from.collectChangeEventSeeds(baseCutoffEvent, Optional.empty(), changeEventSeed -> {
						if (this.validationScope.test(changeEventSeed.getResourceEvent().getResourceSeed())) {
							consumer.accept(changeEventSeed.getResourceEvent());
						}
					});
				} catch (TrsStoreException e) {
					throw new UndeclaredThrowableException(e);
				}
				return null;
			});
			return null;
		});
		this.statusConsumer.accept(TrsProcess.Status.running());
	}

	private void copyDiscoveredBaseMembers(TrackedResourceCollector from, TrsStore to, Consumer<ResourceSeed> resourcesToModify, final TrsContext context) throws TrsStoreException {
		this.statusConsumer.accept(TrsProcess.Status.running());
		AtomicLong lastStatusUpdate = new AtomicLong(Instant.now().getEpochSecond());
		to.addBaseMembers(consumer -> {
			Consumer<ResourceSeed> newConsumer = consumer;
			// An exact string match on the feed domain; only for that domain are seeds with an
			// empty project area id also queued for modification, after being added as base
			// members.
			if ("http://jazz.net/ns/process#".equals(this.getFeed().getDomain().toString())) {
				newConsumer = newConsumer.andThen(seed -> {
					if (seed.getProjectAreaId().isEmpty()) {
						resourcesToModify.accept(seed);
					}
				});
			}
			// Throttles status updates: with the last update at second 100, a seed at 129 sends
			// nothing, and a seed at 130 sends running status and stores 130.
			newConsumer = newConsumer.andThen(seed -> {
				long now = Instant.now().getEpochSecond();
				if (now - lastStatusUpdate.get() >= 30) {
					// report progress periodically so that the process does not time out
					LOGGER.trace("Updating status to avoid process timeout");
					this.statusConsumer.accept(TrsProcess.Status.running());
					lastStatusUpdate.set(now);
				}
			});
			// Discovery is bounded by the context's exposed project areas and functional user
			// rather than by validationScope.
			from.collectBaseMembers(context.getExposedProjectAreas(), context.getFunctionalUser(), newConsumer);
			return null;
		});
		this.statusConsumer.accept(TrsProcess.Status.running());
	}
}
