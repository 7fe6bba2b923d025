/*
 * Persists one TRS feed's control record, base members and change events through JPA, each query
 * scoped to this feed's identifier. Every public operation opens its own EntityManager and closes
 * it on return, and writes go through Transactions.run. Bulk inputs come from a provider function
 * that is handed a BufferedConsumer, and each buffered batch is written by its own
 * Transactions.run call rather than one spanning the whole provider. Base member ids and event
 * orders continue from the largest value already in the table, and that value is compared with the
 * count recorded in the control record. Staged events carry a stage tag and get their order only
 * when the stage is committed.
 */
package com.dorlenex.oslc.server.orm.internal.trs;

import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.concurrent.lock.LockExecutors;
import com.dorlenex.oslc.server.orm.internal.Transactions;
import com.dorlenex.oslc.server.orm.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.services.TrsServiceControl;
import com.dorlenex.oslc.server.trs.store.AbstractTrsStore;
import com.dorlenex.oslc.server.trs.store.BufferedConsumer;
import com.dorlenex.oslc.server.trs.store.StagingResourceEventStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Root;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrmTrsStore extends AbstractTrsStore {

	/**
	 * Shared by the staging inner class, whose methods log through this logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(OrmTrsStore.class);

	/**
	 * Source of the short-lived EntityManager each operation opens and closes.
	 */
	private final EntityManagerFactory entityManagerFactory;
	/**
	 * Fixes the feed identifier and domain that every query, log line and error message in this
	 * class refers to.
	 */
	private final TrsFeed feed;
	/**
	 * Built lazily and cached by createSynchronizer; only read and written inside that
	 * synchronized method.
	 */
	private Executor executor;

	public OrmTrsStore(EntityManagerFactory entityManagerFactory, TrsFeed feed) {
		// The feed is dereferenced here before any check, so a null feed fails with a
		// NullPointerException rather than the message given for the factory.
		super(feed.getDomain());
		this.entityManagerFactory = Objects.requireNonNull(entityManagerFactory, "entityManagerFactory must not be null");
		this.feed = feed;
	}

	@Override
	public synchronized Executor createSynchronizer() {
		if (executor == null) {
			executor = LockExecutors.get(getClass().getName() + "_" + feed.getIdentifier());
		}
		return executor;
	}
	
	@Override
	public boolean isCorrupted() {
		try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			// A null corrupted flag reads as false through Boolean.TRUE.equals, so only an
			// explicit true marks the feed corrupted.
			return Boolean.TRUE.equals(TrsQueries.getTrsControl(entityManager, feed.getIdentifier()).corrupted);
		} catch (RuntimeException e) {
			LOGGER.error("Could not read TRS control, TRS feed {} is considered corrupted.", feed.getIdentifier(), e);
			// Reads fail closed: if the control record cannot be loaded, the feed is reported as
			// corrupted rather than healthy.
			return true;
		}
	}

	@Override
	public void corrupt() {
		// Loads the control record, sets the flag and merges it within one transaction, so the
		// flag is changed on the stored record and not on a detached copy.
		try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			Transactions.run(entityManager, () -> {
				ServiceControlEntity trsControl = TrsQueries.getTrsControl(entityManager, feed.getIdentifier());
				trsControl.corrupted = true;
				entityManager.merge(trsControl);
			});
		} catch (RuntimeException e) {
			// Failures are only logged, so a caller cannot tell whether the feed was actually
			// marked corrupted.
			LOGGER.error("Could not corrupt TRS feed {}", feed.getIdentifier(), e);
		}
	}

	@Override
	public void store(Function<Consumer<ResourceEvent>, ?> eventsProvider) {
		// do not throw anything, an error during the push of the events on the TRS store is only logged
		try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			// Events are written in batches of up to 5000, each in its own transaction, reusing
			// the single EntityManager opened above for every batch.
			BufferedConsumer<ResourceEvent> consumer = new BufferedConsumer<>(5000) {
				@Override
				protected void flush(List<ResourceEvent> events) {
					LOGGER.debug("Storing {} events in feed {}", events.size(), feed.getIdentifier());
					Transactions.run(entityManager, () -> {
						for (ResourceEvent event : events) {
							// Events whose project area isStoringEventsOf rejects are dropped
							// silently, so the logged count is the batch size, not the number of
							// rows written.
							if (isStoringEventsOf(event.getResourceSeed().getProjectAreaId())) {
								// Unlike pushResourceEvents, no order is assigned here; the entity
								// is built straight from the ResourceEvent.
								ChangeEventEntity trsChangeEvent = TrsEntities.toTrsChangeEvent(event, OrmFeedDomain.of(feed.getIdentifier()));
								entityManager.merge(trsChangeEvent);
							}
						}
					});
					LOGGER.debug("Stored {} events in feed {}", events.size(), feed.getIdentifier());
				}
			};
			// The provider pushes events into the consumer; the explicit flush afterwards writes
			// the last partial batch, which would otherwise stay in the buffer.
			eventsProvider.apply(consumer);
			consumer.flush();
		} catch (RuntimeException e) {
			LOGGER.error("Could not store the batch of events in feed {}.", feed.getIdentifier(), e);
		}
	}

	@Override
	public void restore() throws TrsStoreException {
		LOGGER.debug("Restoring TRS feed {}", feed.getIdentifier());
		try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			Transactions.run(entityManager, () -> {
				OrmFeedDomain domain = OrmFeedDomain.of(feed.getIdentifier());
				// Control record, base members and change events of this feed are all deleted
				// inside one Transactions.run call; any failure surfaces as a TrsStoreException.
				TrsQueries.deleteTrsControl(entityManager, domain);
				TrsQueries.deleteFeedBaseMembers(entityManager, domain);
				TrsQueries.deleteFeedChangeEvents(entityManager, domain);
			});
		} catch (RuntimeException e) {
			throw new TrsStoreException("Could not restore TRS feed " + feed.getIdentifier(), e);
		}
		LOGGER.debug("{} TRS feed restored", feed.getIdentifier());
	}

	@Override
	public void saveControl(TrsServiceControl control) throws TrsStoreException {
		LOGGER.trace("Saving control for TRS feed {}", feed.getIdentifier());
		try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			Transactions.run(entityManager, () -> {
				// The stored control record is loaded and overwritten field by field from the
				// given control, then merged back.
				ServiceControlEntity trsControl = TrsQueries.getTrsControl(entityManager, feed.getIdentifier());
				TrsEntities.populateTrsControl(control, trsControl);
				entityManager.merge(trsControl);
			});
		} catch (RuntimeException e) {
			throw new TrsStoreException("Could not save TRS control of feed " + feed.getIdentifier(), e);
		}
	}

	@Override
	public TrsServiceControl getControl() {
		LOGGER.trace("Getting control for TRS feed {}", feed.getIdentifier());
		try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			ServiceControlEntity trsControl = TrsQueries.getTrsControl(entityManager, feed.getIdentifier());
			TrsServiceControl trsServiceControl = TrsEntities.toTrsServiceControl(trsControl, feed.getDomain());
			// The control stores the base cutoff only as an event order; the full seed is looked
			// up from the change events. If that event no longer exists, the cutoff is set to
			// null.
			if (trsControl.baseCutoffEvent != null) {
				Optional<ChangeEventEntity> baseCutoffEvent = TrsQueries.getChangeEvent(entityManager, OrmFeedDomain.of(feed.getIdentifier()), trsControl.baseCutoffEvent);
				trsServiceControl.setBaseCutoffEvent(baseCutoffEvent.map(TrsEntities::toChangeEventSeed).orElse(null));
			}
			return trsServiceControl;
		} catch (RuntimeException e) {
			// Unlike the write methods, a read failure yields a fresh default control for the
			// domain instead of an exception.
			LOGGER.warn("Could not read TRS control of feed {}", feed.getIdentifier(), e);
			return  new TrsServiceControl(feed.getDomain());
		}
	}

	@SuppressWarnings("unchecked")
	private long getActualLastBaseMemberId(ServiceControlEntity controlEntity, OrmFeedDomain domain, EntityManager em) {
		long knownId = controlEntity.lastBaseMemberId == null ? 0 : controlEntity.lastBaseMemberId;
		LOGGER.trace("Computing last member id on {}.", feed.getIdentifier());
		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<Long> cq = cb.createQuery(Long.class);
		Root<? extends BaseMemberEntity> root = cq.from(domain.getBaseMemberClass());
		cq.select(cb.max(root.get("id")));
		// A MAX over no rows yields null, which becomes 0 here.
		Long actualId = Optional.ofNullable(em.createQuery(cq).getSingleResult()).orElse(0L);
		if (actualId == knownId) {
			LOGGER.trace("Last member id on {} is {}", feed.getIdentifier(), actualId);
		} else {
			LOGGER.warn("Expected {} as last member id for {} but actual value is {}. An administrator should review the log files to assert the overall stability of the application.",
					knownId, feed.getIdentifier(), actualId);
			AuditStore.getInstance().store(AuditEvents.duplicateMemberId(feed.getIdentifier(), knownId, actualId));
		}
		return actualId;
	}

	@Override
	public void addBaseMembers(Function<Consumer<ResourceSeed>, ?> membersProvider) throws TrsStoreException {
		try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			// Base members are buffered in batches of up to 10000; each batch re-reads the control
			// and the actual maximum id inside its own transaction.
			BufferedConsumer<ResourceSeed> consumer = new BufferedConsumer<>(10000) {
				@Override
				protected void flush(List<ResourceSeed> members) {
					LOGGER.debug("Adding {} base members in feed {}.", members.size(), feed.getIdentifier());
					Transactions.run(entityManager, () -> {
						OrmFeedDomain domain = OrmFeedDomain.of(feed.getIdentifier());
						ServiceControlEntity trsControl = TrsQueries.getTrsControl(entityManager, domain.getTrsFeedIdentifier());
						long lastMemberId = getActualLastBaseMemberId(trsControl, domain, entityManager);
						for (ResourceSeed seed : members) {
							BaseMemberEntity baseMember = TrsEntities.toTrsBaseMember(seed, domain);
							// Pre-increment makes the first new id max + 1: with a maximum of 40
							// and three seeds the ids become 41, 42 and 43, and the control then
							// records 43.
							baseMember.id = ++lastMemberId;
							entityManager.merge(baseMember);
						}
						// Writing the last id back keeps the control in step with the table, so
						// the next batch's comparison does not warn.
						trsControl.lastBaseMemberId = lastMemberId;
						entityManager.merge(trsControl);
					});
					LOGGER.debug("{} base members added in feed {}.", members.size(), feed.getIdentifier());
				}
			};
			membersProvider.apply(consumer);
			consumer.flush();
		} catch (RuntimeException e) {
			throw new TrsStoreException("Could not store base members in feed " + feed.getIdentifier(), e);
		}
	}

	@Override
	public void rebase(Function<Consumer<ChangeEventSeed>, ?> eventsProvider) throws TrsStoreException {
		try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			// Folds each batch of change events into the base: net creations become new members,
			// net deletions are removed, and the control's cutoff and base update time are moved
			// forward. A failure inside a batch is wrapped in a CompletionException, which the
			// outer catch turns into a TrsStoreException.
			BufferedConsumer<ChangeEventSeed> consumer = new BufferedConsumer<>(5000) {
				@Override
				protected void flush(List<ChangeEventSeed> events) {
					try {
						LOGGER.debug("Rebasing {} change events from feed {}.", events.size(), feed.getIdentifier());
						OrmFeedDomain domain = OrmFeedDomain.of(feed.getIdentifier());
						ServiceControlEntity trsControl = TrsQueries.getTrsControl(entityManager, domain.getTrsFeedIdentifier());
						AtomicLong memberId = new AtomicLong(getActualLastBaseMemberId(trsControl, domain, entityManager));
						// Sets keep the net effect per resource within one batch, relying on
						// ResourceSeed equality: CREATED then DELETED for the same seed leaves it
						// only in deletedEvents, and the reverse leaves it only in createdEvents.
						// Other event types change nothing.
						Set<ResourceSeed> createdEvents = new HashSet<>();
						Set<ResourceSeed> deletedEvents = new HashSet<>();
						events.forEach(event -> {
							switch (event.getResourceEvent().getType()) {
							case CREATED:
								createdEvents.add(event.getResourceEvent().getResourceSeed());
								deletedEvents.remove(event.getResourceEvent().getResourceSeed());
								break;
							case DELETED:
								deletedEvents.add(event.getResourceEvent().getResourceSeed());
								createdEvents.remove(event.getResourceEvent().getResourceSeed());
								break;
							default:
								break;
							}
						});
						// Atomic holders are used because the transaction lambda can only capture
						// effectively final locals.
						AtomicInteger removedMembers = new AtomicInteger();
						Transactions.run(entityManager, () -> {
							for (ResourceSeed created : createdEvents) {
								BaseMemberEntity baseMember = TrsEntities.toTrsBaseMember(created, domain);
								// Ids continue from the actual maximum read before the
								// transaction, one per net-created seed.
								baseMember.id = memberId.incrementAndGet();
								entityManager.merge(baseMember);
							}
							removedMembers.addAndGet(TrsQueries.removeBaseMembers(entityManager, domain, deletedEvents));
							trsControl.lastBaseMemberId = memberId.get();
							// The new cutoff is the order of the batch's last element, so the
							// provider's order determines which event becomes the cutoff.
							trsControl.baseCutoffEvent = (long) events.get(events.size() - 1).getOrder();
							// Wall-clock milliseconds of this rebase.
							trsControl.baseUpdate = System.currentTimeMillis();
							entityManager.merge(trsControl);
						});
						LOGGER.debug("{} base members added and {} removed from feed {}.", createdEvents.size(), removedMembers, feed.getIdentifier());
					} catch (RuntimeException e) {
						throw new CompletionException("Could not rebase the TRS feed identified by " + feed.getIdentifier(), e);
					}
				}
			};
			eventsProvider.apply(consumer);
			consumer.flush();
		} catch (RuntimeException e) {
			throw new TrsStoreException("Could not rebase the TRS feed identified by " + feed.getIdentifier(), e);
		}
	}

	@Override
	public Optional<Long> collectBaseMembers(
			Optional<Long> startingMemberId,
			Optional<Integer> size,
			Optional<Integer> resourceType,
			Optional<String> resourceProject,
			Consumer<ResourceSeed> baseMembersConsumer
	) throws TrsStoreException {
		LOGGER.debug("Collecting base members for feed {} ", feed.getIdentifier());
		// Each absent Optional leaves that filter unset, so an all-empty call asks for every base
		// member of the feed.
		BaseMembersCriteria.Builder criteriaBuilder = new BaseMembersCriteria.Builder(feed.getIdentifier());
		if (startingMemberId.isPresent()) {
			criteriaBuilder.startingMemberId(startingMemberId.get());
		}
		if (size.isPresent()) {
			criteriaBuilder.size(size.get());
		}
		if (resourceType.isPresent()) {
			criteriaBuilder.resourceType(resourceType.get());
		}
		if (resourceProject.isPresent()) {
			criteriaBuilder.resourceProject(resourceProject.get());
		}
		try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			// The returned id, when present, is the id of a member beyond the page size, for the
			// caller to start the next page.
			Optional<Long> nextPageBaseMemberId = consumeTrsBaseMembers(entityManager, criteriaBuilder.build(), baseMembersConsumer);
			LOGGER.debug("Collected base members for feed {} ", feed.getIdentifier());
			return nextPageBaseMemberId;
		} catch (CancellationException ex) {
			LOGGER.debug("The consumer cancelled the collection of base members on feed {}, reason: {}", feed.getIdentifier(), ex.getMessage());
			return Optional.empty();
		} catch (CompletionException ex) {
			LOGGER.debug("The consumer could not complete the collection of base members on feed {}", feed.getIdentifier());
			// A consumer failure is rethrown unchanged rather than wrapped in a TrsStoreException.
			throw ex;
		} catch (RuntimeException ex) {
			throw new TrsStoreException("Could not collect base members of feed " + feed.getIdentifier(), ex);
		}
	}
	
	@SuppressWarnings("unchecked")
	private long getActualLastEventOrder(ServiceControlEntity controlEntity, OrmFeedDomain domain, EntityManager em) {
		long knownOrder = controlEntity.lastEventOrder == null ? 0 : controlEntity.lastEventOrder;
		LOGGER.trace("Computing last event order on {}.", feed.getIdentifier());
		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<Long> cq = cb.createQuery(Long.class);
		Root<? extends ChangeEventEntity> root = cq.from(domain.getChangeEventClass());
		cq.select(cb.max(root.get("eventOrder")));
		Long actualOrder = Optional.ofNullable(em.createQuery(cq).getSingleResult()).orElse(0L);
		if (actualOrder == knownOrder) {
			LOGGER.trace("Last order on {} is {}", feed.getIdentifier(), actualOrder);
		} else {
			LOGGER.warn("Expected {} as last event order for {} but actual value is {}. An administrator should review the log files to assert the overall stability of the application.",
					knownOrder, feed.getIdentifier(), actualOrder);
			AuditStore.getInstance().store(AuditEvents.duplicateEventOrder(feed.getIdentifier(), knownOrder, actualOrder));
		}
		return actualOrder;
	}

	@Override
	public void pushResourceEvents(Function<Consumer<ResourceEvent>, ?> eventsProvider) throws TrsStoreException {
		try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			// Appends events with consecutive orders in batches of up to 5000; each batch reads
			// the actual last order inside its own transaction and records the new last order in
			// the control.
			BufferedConsumer<ResourceEvent> consumer = new BufferedConsumer<>(5000) {
				@Override
				protected void flush(List<ResourceEvent> events) {
					LOGGER.debug("Adding {} events in feed {}.", events.size(), feed.getIdentifier());
					OrmFeedDomain domain = OrmFeedDomain.of(feed.getIdentifier());
					Transactions.run(entityManager, () -> {
						ServiceControlEntity trsControl = TrsQueries.getTrsControl(entityManager, domain.getTrsFeedIdentifier());
						long lastEventOrder = getActualLastEventOrder(trsControl, domain, entityManager);
						for (ResourceEvent resourceEvent : events) {
							// Orders continue from the maximum: with 99 stored and two events,
							// they get 100 and 101. Math.toIntExact throws ArithmeticException
							// once an order exceeds the int range, which the outer catch wraps.
							ChangeEventSeed changeEventSeed = ChangeEventSeed.of(resourceEvent, Math.toIntExact(++lastEventOrder));
							ChangeEventEntity event = TrsEntities.toTrsChangeEvent(changeEventSeed, domain);
							entityManager.merge(event);
						}
						trsControl.lastEventOrder = lastEventOrder;
						entityManager.merge(trsControl);
					});
					LOGGER.debug("Events added in feed {}.", feed.getIdentifier());
				}
			};
			eventsProvider.apply(consumer);
			consumer.flush();
		} catch (RuntimeException e) {
			throw new TrsStoreException("Could not store change events in feed identified by " + feed.getIdentifier(), e);
		}
	}

	@Override
	public Optional<Integer> pollChangeEventSeeds(int startingOrder, int count, Consumer<ChangeEventSeed> changeEventsConsumer) throws TrsStoreException {
		LOGGER.debug("Polling change events for feed {} ", feed.getIdentifier());
		// Pages backwards: events up to the maxOrder bound given by startingOrder, newest first,
		// at most count of them.
		ChangeEventsCriteria criteria = new ChangeEventsCriteria.Builder(feed.getIdentifier())
				.maxOrder(startingOrder)
				.descending()
				.size(count)
				.build();
		try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			AtomicLong counter = new AtomicLong();
			Optional<Long> nextChangeEventOrder = consumeTrsChangeEvents(entityManager, criteria, changeEvent -> {
				changeEventsConsumer.accept(changeEvent);
				counter.incrementAndGet();
			});
			LOGGER.debug("{} change events polled in feed {}", counter.get(), feed.getIdentifier());
			// The next-page order is narrowed to int and throws ArithmeticException past the int
			// range, which the RuntimeException catch below wraps.
			return nextChangeEventOrder.map(Math::toIntExact);
		} catch (CancellationException ex) {
			LOGGER.debug("The consumer cancelled the polling of change events on feed {}, reason: {}", feed.getIdentifier(), ex.getMessage());
			return Optional.empty();
		} catch (CompletionException ex) {
			LOGGER.debug("The consumer could not complete the polling of change events on feed {}", feed.getIdentifier());
			throw ex;
		} catch (RuntimeException ex) {
			throw new TrsStoreException("Could not poll change events of feed " + feed.getIdentifier(), ex);
		}
	}

	@Override
	public void collectChangeEventSeeds(
			Optional<ChangeEventSeed> since,
			Optional<ResourceEvent.Type> eventType,
			Consumer<ChangeEventSeed> changeEventsConsumer
	) throws TrsStoreException {
		LOGGER.debug("Collecting change events for feed {} ", feed.getIdentifier());
		ChangeEventsCriteria.Builder criteriaBuilder = new ChangeEventsCriteria.Builder(feed.getIdentifier());
		// Adding 1 excludes the since event itself, so a caller passing the last event it saw gets
		// only later ones.
		since.ifPresent(value -> criteriaBuilder.minOrder(value.getOrder() + 1));
		eventType.ifPresent(criteriaBuilder::type);
		try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			AtomicLong counter = new AtomicLong();
			// No size is set, so every matching event is delivered and the returned next-page
			// order is ignored.
			consumeTrsChangeEvents(entityManager, criteriaBuilder.build(), changeEvent -> {
				changeEventsConsumer.accept(changeEvent);
				counter.incrementAndGet();
			});
			LOGGER.debug("{} change events collected in feed {}", counter.get(), feed.getIdentifier());
		} catch (CancellationException ex) {
			LOGGER.debug("The consumer cancelled the collection of change events on feed {}, reason: {}", feed.getIdentifier(), ex.getMessage());
		} catch (CompletionException ex) {
			LOGGER.debug("The consumer could not complete the collection of change events on feed {}", feed.getIdentifier());
			throw ex;
		} catch (RuntimeException ex) {
			throw new TrsStoreException("Could not collect change events of feed " + feed.getIdentifier(), ex);
		}
	}

	@Override
	public long countChangeEventSeeds(Optional<ChangeEventSeed> since) throws TrsStoreException {
		try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			long count = TrsQueries.countChangeEventSeeds(entityManager, feed.getIdentifier(), since);
			LOGGER.trace("Counted {} change events for feed {} ", count, feed.getIdentifier());
			return count;
		} catch (RuntimeException e) {
			throw new TrsStoreException("Could not count change events of feed " + feed.getIdentifier(), e);
		}
	}

	@Override
	public Optional<ChangeEventSeed> getFirstChangeEventSince(Date date) throws TrsStoreException {
		LOGGER.debug("Getting first change event since {} for feed {} ", date, feed.getIdentifier());
		// Truncation drops the time of day in the JVM's default time zone, so 14:30 on a given day
		// searches from that day's midnight.
		long time = DateUtils.truncate(date, Calendar.DATE).getTime();
		ChangeEventsCriteria criteria = new ChangeEventsCriteria.Builder(feed.getIdentifier())
				.size(1)
				.occurredAfter(time)
				.build();
		AtomicReference<ChangeEventSeed> firstChangeEventRef = new AtomicReference<>();
		try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			// With a size of 1, set is called at most once, so the reference holds the single
			// event the query returns first.
			consumeTrsChangeEvents(entityManager, criteria, firstChangeEventRef::set);
			ChangeEventSeed firstChangeEvent = firstChangeEventRef.get();
			if (firstChangeEvent != null) {
				LOGGER.debug("Found first change event since {} for feed {} with order {} ", date, feed.getIdentifier(), firstChangeEvent.getOrder());
				return Optional.of(firstChangeEvent);
			} else {
				LOGGER.debug("First change event since {} for feed {} not found", date, feed.getIdentifier());
				return Optional.empty();
			}
		} catch (RuntimeException e) {
			throw new TrsStoreException("Could not get the last event prior to " + date + " of feed " + feed.getIdentifier(), e);
		}
	}
	
	@Override
	public int removeChangeEventSeedsBefore(int order) throws TrsStoreException {
		try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			// Deletes in one transaction and returns the deleted row count from TrsQueries.
			return Transactions.run(entityManager, () -> {
				LOGGER.debug("Removing ChangeEvents before event with order {} in feed {}.", order, feed.getIdentifier());
				int deletedRows = TrsQueries.deleteFeedChangeEvents(entityManager, feed.getIdentifier(), order);
				LOGGER.debug("{} ChangeEvents removed", deletedRows);
				return deletedRows;
			});
		} catch (RuntimeException ex) {
			throw new TrsStoreException("Could not remove change events from feed " + feed.getIdentifier(), ex);
		}
	}
	
	@Override
	public boolean isResourceExposed(ResourceSeed seed) throws TrsStoreException {
		try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			LOGGER.debug("isResourceExposed in feed {} for seed {}", feed.getIdentifier(), seed.getId());
			// Only events after the base cutoff matter: a cutoff order of 200 gives a lower bound
			// of 201, and no cutoff gives 0. getControl opens its own EntityManager and returns a
			// default control on failure, which gives the 0 bound.
			long baseCutoffEventOrder = Optional.ofNullable(getControl().getBaseCutoffEvent()).map(cutoffEvent -> cutoffEvent.getOrder() + 1).orElse(0);
			// gets the last event for the resource (by descending order and size 1, having then the latest event first)
			ChangeEventsCriteria.Builder changeEventsCriteriaBuilder = new ChangeEventsCriteria.Builder(feed.getIdentifier())
					.minOrder(baseCutoffEventOrder)
					.descending()
					.size(1)
					.resourceSeedId(seed.getId())
					.resourceType(seed.getType());
			// The project filter is added only when the seed has one; otherwise events of any
			// project match.
			seed.getProjectAreaId().ifPresent(changeEventsCriteriaBuilder::resourceProject);
			AtomicReference<ChangeEventSeed> lastResourceEvent = new AtomicReference<>();
			consumeTrsChangeEvents(entityManager, changeEventsCriteriaBuilder.build(), lastResourceEvent::set);
			boolean isPresentInChangeLog = lastResourceEvent.get() != null;
			if (isPresentInChangeLog) {
				LOGGER.trace("Last event found with type {} in feed {}", lastResourceEvent.get().getResourceEvent().getType(), feed.getIdentifier());
				// Only a DELETED latest event hides the resource; CREATED or any other type leaves
				// it exposed.
				boolean isExposed = lastResourceEvent.get().getResourceEvent().getType() != ResourceEvent.Type.DELETED;
				if (isExposed) {
					LOGGER.debug("Resource is exposed in feed {} for seed {}", feed.getIdentifier(), seed.getId());
				}
				return isExposed;
			} else {
				LOGGER.trace("No event found in feed {} for seed {}. Looking in base members", feed.getIdentifier(), seed.getId());
				// not found in the change log: the resource is exposed only if present in the base members
				AtomicReference<ResourceSeed> baseMember = new AtomicReference<>();
				BaseMembersCriteria.Builder baseMemberCriteriaBuilder = new BaseMembersCriteria.Builder(feed.getIdentifier())
						.size(1)
						.resourceSeedId(seed.getId())
						.resourceType(seed.getType());
				// Unlike the change-log query, a seed without a project must match a base member
				// whose project is null.
				seed.getProjectAreaId().ifPresentOrElse(baseMemberCriteriaBuilder::resourceProject, baseMemberCriteriaBuilder::nullResourceProject);
				consumeTrsBaseMembers(entityManager, baseMemberCriteriaBuilder.build(), baseMember::set);
				boolean isPresentInBase = baseMember.get() != null;
				LOGGER.debug("Resource is exposed {} in feed {} for seed {}", isPresentInBase, feed.getIdentifier(), seed.getId());
				return isPresentInBase;
			}
		} catch (RuntimeException e) {
			throw new TrsStoreException("Could not determine whether resource " + seed + " is exposed in feed " + feed.getIdentifier(), e);
		}
	}

	/**
	 * Streams matching change events to the consumer, stopping delivery at the criteria's size if
	 * set. Rows past that limit are not delivered; their order is recorded and returned as the
	 * next-page marker. When the stream yields several extra rows, the value kept is the last
	 * one's.
	 */
	private Optional<Long> consumeTrsChangeEvents(EntityManager entityManager, ChangeEventsCriteria criteria, Consumer<ChangeEventSeed> consumer) {
		OrmFeedDomain domain = OrmFeedDomain.of(criteria.getTrsFeedId());
		AtomicLong counter = new AtomicLong();
		AtomicReference<Optional<Long>> nextChangeEventOrder = new AtomicReference<>(Optional.empty());
		// try-with-resources closes the stream, which releases whatever result the query holds
		// open.
		try(Stream<? extends ChangeEventEntity> stream = TrsQueries.getChangeEvents(entityManager, domain, criteria)) {
			stream.forEach(changeEvent -> {
				if (criteria.getSize().isPresent() && counter.get() == criteria.getSize().get()) {
						// eventOrder may be null here, which yields an empty marker.
						nextChangeEventOrder.set(Optional.ofNullable(changeEvent.eventOrder));
				} else {
					counter.incrementAndGet();
					consumer.accept(TrsEntities.toChangeEventSeed(changeEvent));
				}
			});
		}
		return nextChangeEventOrder.get();
	}

	/**
	 * Same paging as consumeTrsChangeEvents, but the marker is the base member id of a row past
	 * the size limit.
	 */
	private Optional<Long> consumeTrsBaseMembers(EntityManager entityManager, BaseMembersCriteria criteria, Consumer<ResourceSeed> baseMembersConsumer) {
		OrmFeedDomain domain = OrmFeedDomain.of(criteria.getTrsFeedId());
		AtomicLong counter = new AtomicLong();
		AtomicReference<Optional<Long>> nextPageBaseMemberId = new AtomicReference<>(Optional.empty());
		try(Stream<? extends BaseMemberEntity> stream = TrsQueries.getBaseMembers(entityManager, domain, criteria)) {
			stream.forEach(baseMember -> {
				if (criteria.getSize().isPresent() && counter.get() == criteria.getSize().get()) {
						// Optional.of, unlike the change-event variant, throws if a row beyond the
						// limit has a null id.
						nextPageBaseMemberId.set(Optional.of(baseMember.id));
				} else {
					counter.incrementAndGet();
					baseMembersConsumer.accept(TrsEntities.toResourceSeed(baseMember));
				}
			});
		}
		return nextPageBaseMemberId.get();
	}

	@Override
	public void synchronizeResourceEvents() throws TrsStoreException {
		LOGGER.debug("Starting synchonization of events in feed {}", feed.getIdentifier());
		try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
			Transactions.run(entityManager, () -> {
				int synchronizedEvents = 0;
				do {
					synchronizedEvents = synchronizeTrsChangeEvents(entityManager, feed.getIdentifier(), 5000);
				} while (synchronizedEvents == 5000);
			});
		} catch (RuntimeException e) {
			throw new TrsStoreException("Could not synchronize events in feed " + feed.getIdentifier(), e);
		}
		LOGGER.debug("Finished synchonization of events in feed {}", feed.getIdentifier());
	}

	/**
	 * Fetches up to batchSize events from getChangeEventsToSync and gives them consecutive orders
	 * after the actual maximum, then records the last order in the control. The returned size
	 * tells the caller's loop whether another round is needed.
	 */
	private Integer synchronizeTrsChangeEvents(EntityManager entityManager, String feedId, int batchSize) {
		OrmFeedDomain domain = OrmFeedDomain.of(feedId);
		ServiceControlEntity trsControl = TrsQueries.getTrsControl(entityManager, domain.getTrsFeedIdentifier());
		List<? extends ChangeEventEntity> events = TrsQueries.getChangeEventsToSync(entityManager, domain, batchSize);
		long lastEventOrder = getActualLastEventOrder(trsControl, domain, entityManager);
		for (ChangeEventEntity event : events) {
			event.eventOrder = ++lastEventOrder;
			entityManager.merge(event);
		}
		trsControl.lastEventOrder = lastEventOrder;
		entityManager.merge(trsControl);
		return events.size();
	}

	@Override
	public StagingResourceEventStore getStagingResourceEventStore(String id) throws TrsStoreException {
		// Each call returns a new view bound to this store's factory and feed; nothing is cached
		// per stage id.
		return new OrmStagingResourceEventStore(id);
	}

	/**
	 * Inner, non-static class, so every stage store uses the enclosing store's
	 * EntityManagerFactory, feed and logger.
	 */
	private final class OrmStagingResourceEventStore implements StagingResourceEventStore {

		/**
		 * MessageFormat arguments: {0} is the action, {1} the stage id and {2} the feed
		 * identifier.
		 */
		private static final String STAGING_ERROR_TEMPLATE = "Could not {0} events at stage {1} and feed {2}";

		private final String stageId;

		OrmStagingResourceEventStore(String stageId) {
			// The id is checked with Strings.requireNonEmpty before it is kept, and it is used as
			// the tag on every staged row.
			Strings.requireNonEmpty(stageId, "Invalid staging resource event store identifier.");
			this.stageId = stageId;
		}

		@Override
		public String getId() {
			return stageId;
		}

		@Override
		public void store(Function<Consumer<ResourceEvent>, ?> eventsProvider) throws TrsStoreException {
			try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
				BufferedConsumer<ResourceEvent> consumer = new BufferedConsumer<>(5000) {
					@Override
					protected void flush(List<ResourceEvent> events) {
						LOGGER.debug("Storing {} {}-staged events in feed {}", events.size(), stageId, feed.getIdentifier());
						Transactions.run(entityManager, () -> {
							for (ResourceEvent event : events) {
								ChangeEventEntity trsChangeEvent = TrsEntities.toTrsChangeEvent(event, OrmFeedDomain.of(feed.getIdentifier()));
								trsChangeEvent.stageId = stageId;
								entityManager.merge(trsChangeEvent);
							}
						});
						LOGGER.debug("Stored TRS {} change events for stage {} and feed identified by {}", events.size(), stageId, feed.getIdentifier());
					}
				};
				eventsProvider.apply(consumer);
				consumer.flush();
			} catch (RuntimeException e) {
				throw new TrsStoreException(MessageFormat.format(STAGING_ERROR_TEMPLATE, "store", stageId, feed.getIdentifier()), e);
			}
		}

		@Override
		public void discard() throws TrsStoreException {
			LOGGER.debug("Discarding {}-staged events in feed {}", stageId, feed.getIdentifier());
			try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
				Transactions.run(entityManager, () -> {
					// Deletes only this feed's events carrying this stage id; untagged and
					// committed events stay.
					int discarded = TrsQueries.deleteFeedChangeEvents(entityManager, feed.getIdentifier(), stageId);
					LOGGER.debug("Discarded {} TRS change events for stage {} and feed identified by {}", discarded, stageId, feed.getIdentifier());
				});
			} catch (RuntimeException e) {
				throw new TrsStoreException(MessageFormat.format(STAGING_ERROR_TEMPLATE, "discard", stageId, feed.getIdentifier()), e);
			}
		}

		@Override
		public void commit() throws TrsStoreException {
			// Clearing the tag and numbering happen inside one Transactions.run call. The
			// numbering pass is not restricted to this stage: synchronizeTrsChangeEvents queries
			// only by feed domain and batch size.
			LOGGER.debug("Committing {}-staged events in feed {}", stageId, feed.getIdentifier());
			try(EntityManager entityManager = entityManagerFactory.createEntityManager()) {
				Transactions.run(entityManager, () -> {
					// The stage tag is removed before numbering. Events are numbered in batches of
					// up to 5000 until a smaller batch comes back.
					TrsQueries.removeStageId(entityManager, feed.getIdentifier(), stageId);
					int synchronizedEvents;
					do {
						synchronizedEvents = synchronizeTrsChangeEvents(entityManager, feed.getIdentifier(), 5000);
					} while (synchronizedEvents == 5000);
				});
			} catch (RuntimeException e) {
				throw new TrsStoreException(MessageFormat.format(STAGING_ERROR_TEMPLATE, "commit", stageId, feed.getIdentifier()), e);
			}
			LOGGER.debug("Committed {}-staged events in feed {}", stageId, feed.getIdentifier());
		}

	}
}
