/*
 * Stand-in for the maker's licensing library (not served by any registry): the host names a licence is checked against.
 */
package com.dorlenex.licensing;

import java.util.List;

/**
 * Tells the host names of the running product, against which a host-bound licence is checked.
 */
public abstract class HostNameVerifier {

    /**
     * @return the host names of the running product
     * @throws ActivationException when they cannot be determined
     */
    protected abstract List<String> getHostNames() throws ActivationException;
}
