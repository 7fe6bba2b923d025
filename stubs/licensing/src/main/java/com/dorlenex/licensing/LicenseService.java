/*
 * Stand-in for the maker's licensing library (not served by any registry): the modules of the product in use.
 */
package com.dorlenex.licensing;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records the product modules that start work. It involves no licence text or key: access to licensed features is
 * decided by {@link License} and {@link ActivationExecutor}.
 */
public final class LicenseService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseService.class);

    private static final Set<String> MODULES = ConcurrentHashMap.newKeySet();

    private LicenseService() {
    }

    /** Records the module as active; the first activation of a module is logged. */
    public static void activate(String module) {
        if (MODULES.add(module)) {
            LOGGER.info("Module {} activated", module);
        }
    }
}
