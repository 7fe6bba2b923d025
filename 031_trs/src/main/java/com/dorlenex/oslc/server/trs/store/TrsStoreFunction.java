package com.dorlenex.oslc.server.trs.store;

/**
 * A function applied to {@link TrsStore}s. Throwing a {@link TrsStoreException}
 */
@FunctionalInterface
public interface TrsStoreFunction<R> {

    /**
     * Applies this function to a store.
     * @param store store to apply this function to
     * @return result of the function
     * @throws TrsStoreException if an error occurs
     */
    R apply(TrsStore store) throws TrsStoreException;

}
