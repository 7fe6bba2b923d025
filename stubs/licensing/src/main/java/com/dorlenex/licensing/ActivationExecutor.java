/*
 * Stand-in for the maker's licensing library (not served by any registry): activates features of a licence.
 */
package com.dorlenex.licensing;

public interface ActivationExecutor {

    /**
     * Activates the feature that the activation key names.
     *
     * @throws ActivationException when the licence does not grant the feature
     */
    void activate(String activationKey) throws ActivationException;
}
