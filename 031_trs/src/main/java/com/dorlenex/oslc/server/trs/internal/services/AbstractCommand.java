/*
 * Base for commands that run as Callable tasks and return a V, holding one store, one
 * tracked-resource collector and one feed for subclasses to use through final getters. The shared
 * control record is changed only by a read-modify-write through updateControl.
 */
package com.dorlenex.oslc.server.trs.internal.services;

import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.services.TrsServiceControl;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

public abstract class AbstractCommand<V> implements Callable<V> {
	
	private final TrsStore store ;
	private final TrackedResourceCollector collector ;
	private final TrsFeed feed;

	protected AbstractCommand(TrsStore store, TrackedResourceCollector collector, TrsFeed feed){
		this.store = store ;
		this.feed = feed;
		this.collector = collector ;
	}
	 
	protected final TrsStore getStore(){
		return store ;
	}
	
	protected final TrackedResourceCollector getCollector(){
		return this.collector ;
	}

	protected final TrsFeed getFeed() {
		return feed;
	}

	/**
	 * Loads the control from the store, lets the consumer change it in place, then saves that same
	 * object back; a TrsStoreException from the load or the save propagates to the caller.
	 */
	protected final void updateControl(Consumer<TrsServiceControl> controlModifier) throws TrsStoreException {
		TrsServiceControl control = store.getControl();
		controlModifier.accept(control);
		store.saveControl(control);
	}

}
