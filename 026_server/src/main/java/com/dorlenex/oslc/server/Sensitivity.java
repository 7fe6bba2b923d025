package com.dorlenex.oslc.server;

/**
 * Sensitivity of data
 */
public enum Sensitivity {

    /**
     * None
     */
    NONE,
    /**
     * Low sensitivity
     */
    LOW,
    /**
     * High sensitivity
     */
    HIGH,
    /**
     * Critical sensitivity
     */
    CRITICAL,
}
