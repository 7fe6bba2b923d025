/*
 * Wraps another process scheme store and makes sure it holds at least one scheme before any
 * operation reaches it. Every overridden method first calls the synchronized getDelegate, which on
 * its first successful run checks the delegate and adds a default scheme when it has none, then
 * forwards the call unchanged. The emptiness check and the add run together as one task on the
 * executor that LockExecutors returns for the ProcessSchemeStore class name. If that setup throws,
 * the flag stays unset and the next call tries again.
 */
package com.dorlenex.oslc.server.process.internal.scheme;

import com.dorlenex.oslc.server.concurrent.lock.LockExecutors;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStoreException;
import com.dorlenex.oslc.server.process.scheme.model.ProcessScheme;

import java.net.URI;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

/**
 * A process scheme store which initializes the storage on demand.
 */
public class ProcessSchemeStoreInitializer extends ProcessSchemeStore {

    private final ProcessSchemeStore delegate;
    /**
     * Guarded by this instance's lock through getDelegate; set to true only after the
     * default-scheme check has returned without an exception.
     */
    private boolean initialized;

    public ProcessSchemeStoreInitializer(ProcessSchemeStore delegate) {
        this.delegate = delegate;
    }

    /**
     * Initialize the process scheme store if it is not done yet.
     *
     * @return The process scheme store, initialized.
     * @throws ProcessSchemeStoreException if an exception occurs during the initialization of the delegate.
     */
    private synchronized ProcessSchemeStore getDelegate() throws ProcessSchemeStoreException {
        if (!initialized) {
            // Runs before the flag is set, so an exception here leaves initialized false and the
            // caller's operation is not forwarded.
            initializeDefaultScheme(delegate);
            initialized = true;
        }
        return delegate;
    }

    /**
     * Create a default scheme if no scheme is defined.
     *
     * @param store The process scheme store to initialize.
     * @throws ProcessSchemeStoreException if any error occurs while storing the scheme in the store.
     */
    private static void initializeDefaultScheme(ProcessSchemeStore store) throws ProcessSchemeStoreException {
        try {
            // The lambda returns null, so the executor takes a value-returning task whose checked
            // exceptions are caught below.
            LockExecutors.get(ProcessSchemeStore.class.getName()).execute(() -> {
                Collection<ProcessScheme> schemes = store.getSchemes();
                // A store that already has any scheme is left as it is; only an empty one gets the
                // default.
                if (schemes.isEmpty()) {
                    ProcessScheme scheme = new ProcessScheme();
                    // A random UUID gives the default scheme an identifier that does not depend on
                    // the store's contents.
                    scheme.setIdentifier(UUID.randomUUID().toString());
                    scheme.setTitle("Default OSLC Scheme");
                    scheme.setUsage(URI.create("http://open-services.net/ns/core#default"));
                    store.addScheme(scheme);
                }
                return null;
            });
        } catch (ProcessSchemeStoreException e) {
            throw e;
        } catch (Exception e) {
            String message = "Failed to initialize the OSLC scheme store";
            throw new ProcessSchemeStoreException(message, e);
        }
    }

    @Override
    public Collection<ProcessScheme> getSchemes() throws ProcessSchemeStoreException {
        // Like every override here, this call goes through getDelegate, so the first use of any
        // method triggers initialization.
        return getDelegate().getSchemes();
    }

    @Override
    public Optional<ProcessScheme> getScheme(String identifier) throws ProcessSchemeStoreException {
        return getDelegate().getScheme(identifier);
    }

    @Override
    public void addScheme(ProcessScheme scheme) throws ProcessSchemeStoreException {
        getDelegate().addScheme(scheme);
    }

    @Override
    public void removeScheme(String identifier) throws ProcessSchemeStoreException {
        getDelegate().removeScheme(identifier);
    }

    @Override
    public void updateScheme(ProcessScheme scheme) throws ProcessSchemeStoreException {
        getDelegate().updateScheme(scheme);
    }

    @Override
    public Collection<String> getSchemeProjectAreas(String schemeIdentifier) throws ProcessSchemeStoreException {
        return getDelegate().getSchemeProjectAreas(schemeIdentifier);
    }

    @Override
    public String getProjectAreaScheme(String projectAreaIdentifier) throws ProcessSchemeStoreException {
        return getDelegate().getProjectAreaScheme(projectAreaIdentifier);
    }

    @Override
    public void setProjectAreaScheme(String projectAreaIdentifier, String schemeIdentifier) throws ProcessSchemeStoreException {
        getDelegate().setProjectAreaScheme(projectAreaIdentifier, schemeIdentifier);
    }

}
