/*
 * Stores one TRS feed in Windchill tables: a control row, base members, numbered change events and
 * staged resource events, all keyed by the feed's domain URI. Each group of tables goes through
 * its own database operation object. Incoming elements are collected by BufferedConsumer and
 * written in batches; a WTException raised inside a flush is carried out as an
 * UndeclaredThrowableException around a TrsStoreException, and the public method unwraps it again.
 * Events staged by store(...) reach the change log through synchronizeResourceEvents, which
 * numbers them from the control's last event order. Each writing method reads the control with
 * getControl first and saves the updated counters with saveControl before it commits.
 */
package com.dorlenex.oslc.app.wc.server.trs;

import com.dorlenex.oslc.app.wc.server.common.WindchillLockExecutor;
import com.dorlenex.oslc.app.wc.server.common.util.function.CheckedConsumer;
import com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsServiceControl;
import com.dorlenex.oslc.app.wc.server.trs.db.operation.AbstractOslcTrsBaseDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.db.operation.AbstractOslcTrsChangeEventDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.db.operation.AbstractOslcTrsStageChangeEventDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.db.operation.OslcTrsServiceControlDbOperation;
import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.services.TrsServiceControl;
import com.dorlenex.oslc.server.trs.store.AbstractTrsStore;
import com.dorlenex.oslc.server.trs.store.BufferedConsumer;
import com.dorlenex.oslc.server.trs.store.StagingResourceEventStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;
import com.dorlenex.solstice.core.util.Strings;

import java.lang.reflect.UndeclaredThrowableException;
import java.net.URI;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.WTObject;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.pom.PersistenceException;
import wt.pom.Transaction;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * T is the persisted change event type, E the base member type and R the staged event type,
 * matching the three database operations passed to the constructor.
 */
@SuppressWarnings("restriction")
public class WindchillTrsStore<T extends WTObject, E extends WTObject, R extends WTObject> extends AbstractTrsStore {

	private static final Logger LOGGER = LoggerFactory.getLogger(WindchillTrsStore.class);
	
	/**
	 * MessageFormat pattern whose arguments are the operation name ("store", "discard" or
	 * "commit"), the stage id and the feed domain.
	 */
	private static final String STAGING_ERROR_TEMPLATE = "Could not {0} events at stage {1} and feed {2}";
	/**
	 * Uses the SLF4J {} placeholder because it is passed straight to LOGGER.error rather than to
	 * MessageFormat.
	 */
	private static final String STORING_ERROR_TEMPLATE = "Could not store the last batch of change events in feed {}";
	
	/**
	 * Batch size for base members, pushed events and synchronized events; it is also the per-batch
	 * limit in synchronizeResourceEvents, where a full batch means another round is needed.
	 */
	public static final int BUFFER_SIZE = 10000;
    
    /**
     * Reads and writes the single control row per feed that holds the corrupted flag and the base
     * and event counters.
     */
    protected OslcTrsServiceControlDbOperation serviceControlDbOperation = new OslcTrsServiceControlDbOperation();
    
    private final AbstractOslcTrsBaseDbOperation<E> trsBaseDbOperation;
    
    private final AbstractOslcTrsChangeEventDbOperation<T> trsChangeEventDbOperation;
    
    private final AbstractOslcTrsStageChangeEventDbOperation<R> trsStageChangeEventDbOperation;
    
    /**
     * Built once in the constructor, so every call to createSynchronizer returns the same executor
     * for this store.
     */
    private final Executor synchronizer;
    
    public WindchillTrsStore(URI domain, AbstractOslcTrsBaseDbOperation<E> trsBaseDbOperation,
            AbstractOslcTrsChangeEventDbOperation<T> trsChangeEventDbOperation, AbstractOslcTrsStageChangeEventDbOperation<R> trsStageChangeEventDbOperation) {
        super(domain);
        // The lock name is the domain string with "TRS" appended, so stores for the same domain
        // share a name.
        this.synchronizer = WindchillLockExecutor.newInstance(domain.toString() + "TRS");
        this.trsBaseDbOperation = trsBaseDbOperation;
        this.trsChangeEventDbOperation = trsChangeEventDbOperation;
        this.trsStageChangeEventDbOperation = trsStageChangeEventDbOperation;
    }
    
    @Override
    public Executor createSynchronizer() {
    	return this.synchronizer;
    }
    
    @Override
    public boolean isCorrupted() {
    	try {
    		OslcTrsServiceControl entity = this.serviceControlDbOperation.getByFeed(getDomain());
    		// A missing row or an unset flag counts as not corrupted.
    		if (entity == null || entity.getCorrupted() == null) {
    			return false;
    		} else {
    			return entity.getCorrupted().booleanValue();
    		}
    	} catch (WTException | RuntimeException e) {
    		LOGGER.error("Could not read TRS control, TRS \"{}\" is considered corrupted.", getDomain(), e);
    		return true;
    	}
    }
    
    @Override
    public void corrupt() {
    	// Creates the control row if none exists. Failures are only logged, so the caller gets no
    	// error.
    	try {
    		OslcTrsServiceControl entity = this.serviceControlDbOperation.getByFeed(getDomain());
    		if (entity == null) {
    			entity = new OslcTrsServiceControl(getDomain());
    		}
    		entity.setCorrupted(true);
    		this.serviceControlDbOperation.save(entity);
    	} catch (WTException | WTPropertyVetoException | RuntimeException e) {
    		LOGGER.error("Could not corrupt TRS of feed: {}", getDomain(), e);
    	}
    }
    
    @Override
    public void restore() throws TrsStoreException {
    	// Deletes the control row first, then all change events, then all base members. With the
    	// row gone, getControl returns its defaults afterwards.
    	try {
    		this.serviceControlDbOperation.delete(getDomain());
        	this.trsChangeEventDbOperation.removeAll();
        	this.trsBaseDbOperation.removeAll();
    	} catch (WTException | WTPropertyVetoException | RuntimeException e) {
    		throw new TrsStoreException("Could not restore TRS store of feed: " + getDomain().toString(), e);
    	}
    }
    
    public void saveControl(TrsServiceControl control) throws TrsStoreException {
    	// Updates the feed's control row, or creates it when none exists yet, then copies every
    	// counter from the given control into it.
    	try {
    		OslcTrsServiceControl entity = this.serviceControlDbOperation.getByFeed(getDomain());
    		if (entity == null) {
    			entity = new OslcTrsServiceControl(getDomain());
    		}
    		buildWCServiceControl(control, entity);
            this.serviceControlDbOperation.save(entity);
    	} catch (WTException | WTPropertyVetoException | RuntimeException e) {
    		throw new TrsStoreException("Could not save TrsServiceControl of feed: " + getDomain().toString(), e);
    	}
    }

	private void buildWCServiceControl(TrsServiceControl control, OslcTrsServiceControl entity) throws WTPropertyVetoException {
		// Dates become SQL Timestamps and nulls stay null. Only the cutoff event's order number is
		// kept; getControl looks the event up again by that order.
		entity.setBaseUpdate(control.getBaseUpdate() == null ? null : new Timestamp(control.getBaseUpdate().getTime()));
        entity.setBaseCutoffEvent(control.getBaseCutoffEvent() == null ? null : Integer.valueOf(control.getBaseCutoffEvent().getOrder()));
        entity.setChangeLogUpdate(control.getChangeLogUpdate() == null ? null : new Timestamp(control.getChangeLogUpdate().getTime()));
        entity.setLastBaseMemberId(control.getLastBaseMemberId());
        entity.setLastEventOrder(control.getLastEventOrder());
        entity.setLastBuildUser(control.getLastBuilderUser());
	}
    
    @Override
    public TrsServiceControl getControl() {
    	// With no row, the defaults are returned. A failed read is thrown as a TrsStoreException
    	// wrapped in an UndeclaredThrowableException.
    	TrsServiceControl control = new TrsServiceControl(getDomain());
    	OslcTrsServiceControl entity = null;
    	try {
    		entity = this.serviceControlDbOperation.getByFeed(getDomain());
			if (entity != null) {
				LOGGER.debug("initialise trs service control");
		        // read entity
				if (entity.getBaseCutoffEvent() != null) {
		            int order = entity.getBaseCutoffEvent().intValue();
		            // If no change event has the stored order, the cutoff stays unset even though
		            // the row still holds an order.
		            T object = this.trsChangeEventDbOperation.collectChangeEvent(order);
		            if (object != null) {
		            	ChangeEventSeed resourceEvent = this.trsChangeEventDbOperation.convertChangeEvent(object);
		                control.setBaseCutoffEvent(resourceEvent);
		            }
		        }
		        control.setBaseUpdate(entity.getBaseUpdate() == null ? null : entity.getBaseUpdate());
		        control.setChangeLogUpdate(entity.getChangeLogUpdate() == null ? null : entity.getChangeLogUpdate());
		        // Null counters in the row read as 0, the same value a feed without a row gets.
		        control.setLastBaseMemberId(entity.getLastBaseMemberId() == null ? 0L : entity.getLastBaseMemberId().longValue());
		        control.setLastEventOrder(entity.getLastEventOrder() == null ? 0 : entity.getLastEventOrder().intValue());
		        control.setLastBuilderUser(entity.getLastBuildUser());
			}
		} catch (WTException | RuntimeException e) {
			throw new UndeclaredThrowableException(new TrsStoreException("Could not read TRS control of feed: " + getDomain().toString(), e));
		}
        
        return control;
    }
	
    @Override
	public void addBaseMembers(Function<Consumer<ResourceSeed>, ?> membersProvider) throws TrsStoreException {
    	// All batches of members and the control update share one transaction, so either the
    	// members and the new last id are both committed or both rolled back.
    	Transaction transaction = new Transaction();
    	try {
    		transaction.start();
    		TrsServiceControl control = getControl();
    		// The provider's members are numbered on from the current last id; addBaseMembers
    		// advances newLastMemberId for each batch.
    		AtomicLong newLastMemberId = new AtomicLong(getControl().getLastBaseMemberId());
    		
    		executeTrsStoreBufferedAction(membersProvider,
    				members -> this.trsBaseDbOperation.addBaseMembers(newLastMemberId, members),
    				"Could not add base members");
    		
    		control.setLastBaseMemberId(newLastMemberId.get());
    		saveControl(control);
    		transaction.commit();
    		// Clearing the reference marks success, so the finally block only rolls back when
    		// something failed before the commit.
    		transaction = null;
    	} catch (RuntimeException | PersistenceException e) {
    		throw new TrsStoreException("Could not store base members", e);
    	} finally {
    		if (transaction != null) {
    			transaction.rollback();
    		}
    	}
    }
	
	@Override
	public Optional<Long> collectBaseMembers(Optional<Long> startingMemberId, Optional<Integer> size, Optional<Integer> resourceType, Optional<String> resourceProject, Consumer<ResourceSeed> baseMembersConsumer) throws TrsStoreException {
		try {
			// Delegates directly; resourceProject moves to the last argument of the database call.
			return this.trsBaseDbOperation.collectBaseMembers(startingMemberId, size, resourceType, baseMembersConsumer, resourceProject);
		} catch (WTException | RuntimeException ex) {
			throw new TrsStoreException("Could not collect base members.", ex);
		}
	}
    
	@Override
	public Optional<Integer> pollChangeEventSeeds(int startingOrder, int count, Consumer<ChangeEventSeed> changeEventsConsumer) throws TrsStoreException {
		try {
			return this.trsChangeEventDbOperation.pollChangeEvents(startingOrder, count, changeEventsConsumer);
		} catch (WTException | RuntimeException ex) {
			throw new TrsStoreException("Could not poll change events", ex);
		}
	}
	
	@Override
	public void collectChangeEventSeeds(Optional<ChangeEventSeed> since, Optional<ResourceEvent.Type> eventType, Consumer<ChangeEventSeed> changeEventsConsumer) throws TrsStoreException {
		try {
			this.trsChangeEventDbOperation.collectChangeEvents(since, eventType, changeEventsConsumer);
		} catch (WTException | RuntimeException ex) {
			throw new TrsStoreException("Could not collect change events.", ex);
		}
	}
	
	@Override
	public long countChangeEventSeeds(Optional<ChangeEventSeed> since) throws TrsStoreException {
		try {
			return this.trsChangeEventDbOperation.countChangeEvents(since);
		} catch (WTException | RuntimeException ex) {
			throw new TrsStoreException("Could not count change events.", ex);
		}
	}
	
	@Override
	public Optional<ChangeEventSeed> getFirstChangeEventSince(Date date) throws TrsStoreException {
		try {
			// A null date fails on getTime inside the try and is reported as a TrsStoreException.
			return this.trsChangeEventDbOperation.getFirstChangeEventSince(new Timestamp(date.getTime()));
		} catch (WTException | RuntimeException ex) {
			throw new TrsStoreException("Could not retrieve eventOrder for changeEvents before: " + date, ex);
		}
	}
	
	@Override
	public int removeChangeEventSeedsBefore(int order) throws TrsStoreException {
		try {
			return this.trsChangeEventDbOperation.removeChangeEventsBefore(order);
		} catch (WTException | RuntimeException | WTPropertyVetoException ex) {
			throw new TrsStoreException("Could not remove changeEvents before order: " + order, ex);
		}
	}
	
	@Override
	public boolean isResourceExposed(ResourceSeed seed) throws TrsStoreException {
		TrsServiceControl trsControl = getControl();
		// Nothing counts as exposed until the base has been computed.
		if (!trsControl.isBaseComputed()) {
			return false;
		}
		int membersCount = 0;
		try {
			membersCount += this.trsChangeEventDbOperation.countChangeEvents(seed, ResourceEvent.Type.CREATED, trsControl);
			membersCount -= this.trsChangeEventDbOperation.countChangeEvents(seed, ResourceEvent.Type.DELETED, trsControl);
			// A net count of zero (no events, or equal creates and deletes) leaves the decision to
			// the base members table.
			if (membersCount == 0) {
				return this.trsBaseDbOperation.isBaseMember(seed);
			}
		} catch (WTException e) {
			throw new TrsStoreException("Could not poll change events, cannot determine if " + seed.getId() + " is exposed.", e);
		}
		if (membersCount > 0) {
			return true;
		} else { // < 0
			return false;
		}
	}
	
	/**
	 * Wraps actionConsumer in a buffer of BUFFER_SIZE and lets the provider push elements into it.
	 * Each flush hands its list to actionConsumer. A WTException from the action is carried out as
	 * an UndeclaredThrowableException around a TrsStoreException and unwrapped again at the end.
	 */
	private <X> void executeTrsStoreBufferedAction(Function<Consumer<X>, ?> bufferElementsProvider, CheckedConsumer<List<X>, WTException> actionConsumer, String exceptionMessage) throws TrsStoreException {
    	try {
    		BufferedConsumer<X> consumer = new BufferedConsumer<X>(BUFFER_SIZE) {
				@Override
				protected void flush(List<X> buffer) {
					try {
						actionConsumer.accept(buffer);
					} catch (WTException ex) {
						throw new UndeclaredThrowableException(new TrsStoreException(exceptionMessage, ex));
					}
				}
    		};
	    	bufferElementsProvider.apply(consumer);
	    	// The final flush passes on whatever is still in the buffer, so the last partial batch
	    	// is not lost.
	    	consumer.flush();
    	} catch (UndeclaredThrowableException e) {
    		Throwable cause = e.getUndeclaredThrowable();
    		if (cause instanceof TrsStoreException) {
    			throw (TrsStoreException)cause;
    		} else {
    			// Undeclared throwables that do not hold a TrsStoreException are rethrown
    			// unchanged.
    			throw e;
    		}
    	}
    }
	
	@Override
	public void store(Function<Consumer<ResourceEvent>, ?> eventsProvider) {
		try {
			store(null, eventsProvider, 5000, true);
		} catch (RuntimeException | TrsStoreException e) {
			LOGGER.error(STORING_ERROR_TEMPLATE, getDomain(), e);
		}
	}
	
	/**
	 * Writes each batch in its own transaction, so a failing batch is rolled back while earlier
	 * ones stay committed. A null stage writes unstaged events; assertStoring controls whether
	 * events are filtered by project area.
	 */
	private void store(final String stage, Function<Consumer<ResourceEvent>, ?> eventsProvider, int bufferSize, boolean assertStoring) throws TrsStoreException {
    	try {
    		BufferedConsumer<ResourceEvent> consumer = new BufferedConsumer<ResourceEvent>(bufferSize) {
				@Override
				protected void flush(List<ResourceEvent> events) {
		    		WTCollection orderList = new WTArrayList();
		    		for (ResourceEvent event : events) {
		    			// With assertStoring false, as used by staging stores, every event is
		    			// kept.
		    			if (!assertStoring || isStoringEventsOf(event.getResourceSeed().getProjectAreaId())) {
				    		R bean = trsStageChangeEventDbOperation.convertResourceEvent(stage, event);
				            orderList.add(bean);
		    			}
		    		}
		    		Transaction transaction = new Transaction();
		        	try {
		        		transaction.start();
		        		trsStageChangeEventDbOperation.writeResourceEvents(orderList);
		        		transaction.commit();
		        		transaction = null;
		        	} catch (WTException e) {
		        		throw new UndeclaredThrowableException(new TrsStoreException("Could not store the last batch of change events.", e));
		        	} finally {
		        		if (transaction != null) {
		        			transaction.rollback();
		        		}
		        	}
				}
    		};
    		eventsProvider.apply(consumer);
    		consumer.flush();
    		
    	} catch (UndeclaredThrowableException e) {
    		Throwable cause = e.getUndeclaredThrowable();
    		if (cause instanceof TrsStoreException) {
    			throw (TrsStoreException)cause;
    		} else {
    			throw e;
    		}
    	}
    }

    @Override 
	public void synchronizeResourceEvents() throws TrsStoreException {
    	Timestamp cutoff = Timestamp.from(Instant.now());
    	int processed;
    	
    	do {
    		processed = synchronizeBatch(cutoff, BUFFER_SIZE);
    	} while (processed == BUFFER_SIZE);
    }

	/**
	 * Moves up to limit staged events into the change log in one transaction and returns how many
	 * staged events were read. storeChangeEvents numbers events on from the control's last event
	 * order and advances eventOrder.
	 */
	private int synchronizeBatch(Timestamp timestamp, int limit) throws TrsStoreException {
		Transaction transaction = new Transaction();
    	
    	try {
    		transaction.start();
    		
    		TrsServiceControl control = getControl();
    		int lastEventOrder = control.getLastEventOrder();
    		AtomicInteger eventOrder = new AtomicInteger(lastEventOrder);
    		
    		BufferedConsumer<ResourceEvent> eventBuffer = new BufferedConsumer<ResourceEvent>(BUFFER_SIZE) {
				@Override
				protected void flush(List<ResourceEvent> buffer) {
					try {
						trsChangeEventDbOperation.storeChangeEvents(eventOrder, buffer);
					} catch (WTException ex) {
						throw new UndeclaredThrowableException(new TrsStoreException("Could not synchronize the last batch of change events.", ex));
					}
				}
    		};
    		// The ids of the staged rows read here are kept so that exactly those rows are deleted
    		// after they are copied.
    		List<Long> collectedIds = new ArrayList<>(limit);
    		
    		this.trsStageChangeEventDbOperation.collectStagedResourceEvents(timestamp, limit, (id, event) -> {
    			collectedIds.add(id);
   				eventBuffer.accept(event);
    		});
    		
    		eventBuffer.flush();
    		
    		// The control is saved and the staged rows are deleted only when some event got a new
    		// order, all inside the same transaction as the copy.
    		if (eventOrder.get() != lastEventOrder) {
	    		control.setLastEventOrder(eventOrder.get());
	    		saveControl(control);
	    		this.trsStageChangeEventDbOperation.removeStagedResourceEventsByIds(collectedIds);
    		}
    		
    		transaction.commit();
    		transaction = null;
    		
    		return collectedIds.size();
    		
    	} catch (UndeclaredThrowableException e) {
    		Throwable cause = e.getUndeclaredThrowable();
    		if (cause instanceof TrsStoreException) {
    			throw (TrsStoreException)cause;
    		} else {
    			throw e;
    		}
    	} catch (WTException | WTPropertyVetoException e) {
    		// MessageFormat is used here, so the domain goes into the {0} placeholder.
    		String message = MessageFormat.format("Could not synchronize events in feed {0}.", getDomain());
    		throw new TrsStoreException(message, e);
    	} finally {
    		if (transaction != null) {
    			transaction.rollback();
    		}
    	}
	}
    
	@Override
	public void rebase(Function<Consumer<ChangeEventSeed>, ?> eventsProvider) throws TrsStoreException {
		try {
    		// Each batch of 5000 has its own transaction. A failing batch is rolled back and
    		// stops the rebase, while earlier batches stay committed.
    		BufferedConsumer<ChangeEventSeed> consumer = new BufferedConsumer<ChangeEventSeed>(5000) {
				@Override
				protected void flush(List<ChangeEventSeed> events) {
		    		Transaction transaction = new Transaction();
		    		try {
		        		transaction.start();
		        		
		        		TrsServiceControl control = getControl();
		        		AtomicLong memberId = new AtomicLong(control.getLastBaseMemberId());

		        		LOGGER.trace("Rebasing {} change events from feed {}.", events.size(), getDomain());
		        		AtomicInteger addedMembers = new AtomicInteger();
		        		AtomicInteger removedMembers = new AtomicInteger();
		        		// Keyed by seed, so only the last CREATED or DELETED type of each seed in
		        		// the batch is applied, in the order seeds first appeared. For example
		        		// CREATED then DELETED for one seed leaves just DELETED. MODIFIED events
		        		// never change membership.
		        		Map<ResourceSeed, ResourceEvent.Type> seedsEvents = new LinkedHashMap<>();
		        		events.forEach((event) -> {
		        			if (event.getResourceEvent().getType() != ResourceEvent.Type.MODIFIED) {
			        			seedsEvents.put(event.getResourceEvent().getResourceSeed(), event.getResourceEvent().getType());
		        			}
		        		});
		        		if (!seedsEvents.isEmpty()) {
			        		// Created seeds are added one at a time; each call advances memberId,
			        		// which becomes the new last base member id.
			        		seedsEvents.entrySet().stream().filter(e -> e.getValue() == ResourceEvent.Type.CREATED).map(java.util.Map.Entry::getKey).forEach(seed -> {
								try {
									trsBaseDbOperation.addBaseMembers(memberId, Arrays.asList(seed));
								} catch (WTException e1) {
									throw new UndeclaredThrowableException(new TrsStoreException("Could not rebase feed " + getDomain(), e1));
								}
								addedMembers.incrementAndGet();
							});

							// Deleted seeds are removed in one call, which counts them in
							// removedMembers for the trace log.
							List<ResourceSeed> eventsToRemove = seedsEvents.entrySet().stream().filter(e -> e.getValue() == ResourceEvent.Type.DELETED).map(java.util.Map.Entry::getKey).collect(Collectors.toList());
							trsBaseDbOperation.removeBaseMembers(removedMembers, eventsToRemove);
		        		}
		        		LOGGER.trace("{} base members added and {} removed from feed {}.", addedMembers.get(), removedMembers, getDomain());
		        		
		        		control.setLastBaseMemberId(memberId.get());
		        		// The batch's last event becomes the base cutoff, so the next batch and
		        		// getControl continue from it.
		        		control.setBaseCutoffEvent(events.get(events.size() - 1));
		        		control.setBaseUpdate(new Date());
		        		saveControl(control);
		        		transaction.commit();
		        		transaction = null;
		        	} catch (WTException | TrsStoreException e) {
		        		throw new UndeclaredThrowableException(new TrsStoreException("Could not rebase feed " + getDomain(), e));
		        	} finally {
		        		if (transaction != null) {
		        			transaction.rollback();
		        		}
		        	}
				}
    		};
    		eventsProvider.apply(consumer);
    		consumer.flush();
    		
    	} catch (UndeclaredThrowableException e) {
    		Throwable cause = e.getUndeclaredThrowable();
    		if (cause instanceof TrsStoreException) {
    			throw (TrsStoreException)cause;
    		} else {
    			throw e;
    		}
    	} catch (RuntimeException e) {
			throw new TrsStoreException("Could not rebase feed " + getDomain(), e);
		}
	}

	@Override
	public void pushResourceEvents(Function<Consumer<ResourceEvent>, ?> eventsProvider) throws TrsStoreException {
		Transaction transaction = new Transaction();
    	try {
    		transaction.start();
    		TrsServiceControl control = getControl();
    		AtomicInteger eventOrder = new AtomicInteger(control.getLastEventOrder());
    		
    		executeTrsStoreBufferedAction(eventsProvider,
    				members -> this.trsChangeEventDbOperation.storeChangeEvents(eventOrder, members),
    				"Could not push change events");
    		
    		control.setLastEventOrder(eventOrder.get());
    		saveControl(control);
    		transaction.commit();
    		transaction = null;
    	} catch (RuntimeException | PersistenceException e) {
    		throw new TrsStoreException("Could not push change events", e);
    	} finally {
    		if (transaction != null) {
    			transaction.rollback();
    		}
    	}
	}
	
	@Override
	public StagingResourceEventStore getStagingResourceEventStore(String id) {
		// An empty or null stage id is refused, so staged rows can never share the unstaged null
		// stage.
		Strings.requireNonEmpty(id, "stage id cannot be null or empty");
		
		return new StagingResourceEventStore() {

			@Override
			public String getId() {
				return id;
			}

			@Override
			public void store(Function<Consumer<ResourceEvent>, ?> eventsProvider) throws TrsStoreException {
				try {
					// Staged events are not filtered by project area.
					WindchillTrsStore.this.store(id, eventsProvider, 5000, false);
				} catch (RuntimeException e) {
					throw new TrsStoreException(MessageFormat.format(STAGING_ERROR_TEMPLATE, "store", id, getDomain()), e);
				}
			}

			@Override
			public void discard() throws TrsStoreException {
				Transaction transaction = new Transaction();
				try {
					transaction.start();
					
					trsStageChangeEventDbOperation.removeStagedResourceEvents(id);
					
					transaction.commit();
					transaction = null;
				} catch (RuntimeException | WTException | WTPropertyVetoException e) {
					throw new TrsStoreException(MessageFormat.format(STAGING_ERROR_TEMPLATE, "discard", id, getDomain()), e);
				} finally {
					if (transaction != null) {
						transaction.rollback();
					}
				}
			}

			@Override
			public void commit() throws TrsStoreException {
				Transaction transaction = new Transaction();
				try {
					transaction.start();
					
					trsStageChangeEventDbOperation.clearStageId(id);
					
					transaction.commit();
					transaction = null;
				} catch (RuntimeException | WTPropertyVetoException | WTException e) {
					throw new TrsStoreException(MessageFormat.format(STAGING_ERROR_TEMPLATE, "commit", id, getDomain()), e);
				} finally {
					if (transaction != null) {
						transaction.rollback();
					}
				}
				
			}
		};
	}
}
