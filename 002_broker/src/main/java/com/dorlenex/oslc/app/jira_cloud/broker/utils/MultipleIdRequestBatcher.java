/*
 * Splits a set of string ids into chunks of at most batchSize, calls the subclass's batch method
 * on each chunk in the set's iteration order, and returns one result per chunk. Subclasses supply
 * batch, and callers run call().
 */
package com.dorlenex.oslc.app.jira_cloud.broker.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

public abstract class MultipleIdRequestBatcher<V, E extends Exception>
        implements Callable<List<V>> {

    private final Set<String> ids;
    private final int batchSize;

    protected MultipleIdRequestBatcher(Set<String> ids, int batchSize) {
        this.ids = Objects.requireNonNull(ids, "ids cannot be null");
        this.batchSize = batchSize;
    }

    @Override
    public List<V> call() throws E {
        List<V> results = new ArrayList<>();
        
        // When the ids fit in one batch, batch runs exactly once, even for an empty set. A
        // non-empty set is copied first, so the implementation receives its own set.
        if (ids.size() <= batchSize) {
        	results.add(batch(ids.isEmpty() ? ids : new HashSet<>(ids)));
        } else {
        	int counter = 0;
        	int total = ids.size();
        	Set<String> currentBatch = new HashSet<>();
        	Iterator<String> iterator = ids.iterator();
        	// With 5 ids and batchSize 2, this loop runs three times, sending batches of 2, 2 and
        	// 1 ids while counter reaches 2, 4 and 5.
        	while (counter < total) {
        		while (iterator.hasNext() && currentBatch.size() < batchSize) {
        			currentBatch.add(iterator.next());
        		}
        		final int currentBatchSize = currentBatch.size();
        		results.add(batch(currentBatch));
        		counter += currentBatchSize;
        		// The same set object is reused and cleared after batch returns, so an
        		// implementation that keeps a reference to its argument sees it emptied.
        		currentBatch.clear();
        	}
        }
        
        return results;
    }

    /**
     * Handles a batch of ids
     * 
     * @param batchIds a set of at most batchSize ids to process
     * @return the result of the batch operation
     */
    protected abstract V batch(Set<String> batchIds) throws E;

}
