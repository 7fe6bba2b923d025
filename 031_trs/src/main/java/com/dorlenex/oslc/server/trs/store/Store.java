package com.dorlenex.oslc.server.trs.store;

/**
 * No method here clears the corrupted flag, so corruption is one-way.
 */
public interface Store {

    /**
     * Checks if this store is in an unknown state, usually caused by a store error.
     * <p>
     * A corrupted store must be physically removed.
     */
    boolean isCorrupted();


    /**
     * Flags the associated store as corrupted.
     * <p>
     * Once corrupted, a store must be physically removed.
     */
    void corrupt();

}
