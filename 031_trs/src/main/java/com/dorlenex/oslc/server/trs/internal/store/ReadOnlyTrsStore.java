/*
 * Exposes an existing TRS store through a view that answers queries but refuses changes. Each
 * query method, and the staging-store lookup, passes its arguments unchanged to the wrapped store
 * and returns that store's result or lets its TrsStoreException through. Methods that would write
 * events, base members or control data, corrupt or restore the store, or start synchronization
 * throw an UnsupportedOperationException instead. No state is kept besides the wrapped store.
 */
package com.dorlenex.oslc.server.trs.internal.store;

import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.services.TrsServiceControl;
import com.dorlenex.oslc.server.trs.store.StagingResourceEventStore;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;

import java.util.Date;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

public class ReadOnlyTrsStore implements TrsStore {

	/**
	 * The wrapped store that answers every forwarded call; it is set once and never replaced.
	 */
	private final TrsStore delegate;

	/**
	 * The delegate is not checked for null, so a null value fails only on the first forwarded
	 * call, with a NullPointerException.
	 */
	public ReadOnlyTrsStore(TrsStore delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean isCorrupted() {
		return delegate.isCorrupted();
	}

	@Override
	public boolean isStoringEventsOf(Optional<String> projectAreaId) {
		return delegate.isStoringEventsOf(projectAreaId);
	}

	@Override
	public TrsServiceControl getControl() {
		return delegate.getControl();
	}

	@Override
	public Optional<Long> collectBaseMembers(Optional<Long> startingMemberId, Optional<Integer> size, Optional<Integer> resourceType,
			Optional<String> resourceProject, Consumer<ResourceSeed> baseMembersConsumer) throws TrsStoreException {
		// Paging arguments and the consumer pass through untouched, and the returned Optional
		// comes straight from the delegate.
		return delegate.collectBaseMembers(startingMemberId, size, resourceType, resourceProject, baseMembersConsumer);
	}

	@Override
	public Optional<Integer> pollChangeEventSeeds(int startingOrder, int count, Consumer<ChangeEventSeed> changeEventsConsumer)
			throws TrsStoreException {
		return delegate.pollChangeEventSeeds(startingOrder, count, changeEventsConsumer);		
	}

	@Override
	public void collectChangeEventSeeds(Optional<ChangeEventSeed> since, Optional<ResourceEvent.Type> eventType,
			Consumer<ChangeEventSeed> changeEventsConsumer) throws TrsStoreException {
		delegate.collectChangeEventSeeds(since, eventType, changeEventsConsumer);
	}

	@Override
	public long countChangeEventSeeds(Optional<ChangeEventSeed> since) throws TrsStoreException {
		return delegate.countChangeEventSeeds(since);
	}

	@Override
	public Optional<ChangeEventSeed> getFirstChangeEventSince(Date date) throws TrsStoreException {
		return delegate.getFirstChangeEventSince(date);
	}

	@Override
	public boolean isResourceExposed(ResourceSeed seed) throws TrsStoreException {
		return delegate.isResourceExposed(seed);
	}

	/**
	 * Shared by all refusing methods so they report the same message, and each call builds a fresh
	 * exception.
	 */
	private UnsupportedOperationException createUnsupportedOperationException() {
		return new UnsupportedOperationException("A read-only TRS store does not support this operation");
	}

	// ==== unsupported operations ============================================

	@Override
	public void corrupt() {
		// Throws before touching the delegate, so the delegate's state, including its corrupted
		// flag, stays as it was.
		throw createUnsupportedOperationException();
	}

	@Override
	public Executor createSynchronizer() {
		throw createUnsupportedOperationException();
	}

	@Override
	public void restore() throws TrsStoreException  {
		throw createUnsupportedOperationException();
	}

	@Override
	public void store(ResourceEvent... resourceEvents) {
		throw createUnsupportedOperationException();
	}

	@Override
	public void saveControl(TrsServiceControl control) throws TrsStoreException {
		throw createUnsupportedOperationException();
	}

	@Override
	public void addBaseMembers(Function<Consumer<ResourceSeed>, ?> membersProvider) throws TrsStoreException {
		throw createUnsupportedOperationException();		
	}
	
	@Override
	public void rebase(Function<Consumer<ChangeEventSeed>, ?> changesProvider) throws TrsStoreException {
		throw createUnsupportedOperationException();		
	}

	@Override
	public void store(Function<Consumer<ResourceEvent>, ?> eventsProvider) {
		throw createUnsupportedOperationException();
	}

	@Override
	public void pushResourceEvents(Function<Consumer<ResourceEvent>, ?> eventsProvider) throws TrsStoreException {
		throw createUnsupportedOperationException();		
	}
	
	@Override
	public int removeChangeEventSeedsBefore(int order) throws TrsStoreException {
		// Nothing is removed and no count is returned, because the call always ends in the
		// exception.
		throw createUnsupportedOperationException();		
	}

	@Override
	public void synchronizeResourceEvents() throws TrsStoreException {
		throw createUnsupportedOperationException();		
	}
	
	@Override
	public StagingResourceEventStore getStagingResourceEventStore(String id) throws TrsStoreException {
		// Forwarded rather than refused, so the caller receives the delegate's own staging store
		// for that id.
		return delegate.getStagingResourceEventStore(id);		
	}

}
