/*
 * Shared base for TRS stores that decides whether incoming resource events should be stored at
 * all. The readiness check requires a store that is not corrupted, a computed base and a
 * resolvable functional user, and its result is kept in a static cache. isStoringEventsOf adds a
 * project-area exposure check on top of readiness. The varargs store call is turned into the
 * provider-based store call implemented by subclasses. assertNoOrderOverflow marks the store
 * corrupted and aborts work once an event order hits Integer.MAX_VALUE.
 */
package com.dorlenex.oslc.server.trs.store;

import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.trs.MissingTrsFunctionalUserException;
import com.dorlenex.oslc.server.trs.TrsFunctionalUserStoreException;
import com.dorlenex.oslc.server.trs.UnresolvedTrsFunctionalUserException;
import com.dorlenex.oslc.server.trs.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.services.TrsFeedManager;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTrsStore implements TrsStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractTrsStore.class);
    private static final String LOG_MSG_TEMPLATE = "Resource events won't be stored, {}";

    private static final Cache<String, Boolean> READY_FOR_EVENTS_CACHE = Caches.trsStoreReadyForEvents();

    protected static final int BASE_BUFFER_SIZE = 10000;
    protected static final int EVENTS_BUFFER_SIZE = 5000;

    private final URI domain;

    protected AbstractTrsStore(URI domain) {
        // Fails fast with a NullPointerException carrying this message when the domain is null.
        this.domain = Objects.requireNonNull(domain, "domain must not be null");
    }

    protected final URI getDomain() {
        return domain;
    }

    private boolean isReadyForEvents() {

        // The key is derived from hashCode, so stores with equal hash codes look up the same
        // cached entry. Boolean.TRUE.equals treats a null cached value as not ready.
        String cacheKey = String.valueOf(hashCode());
        return Boolean.TRUE.equals(READY_FOR_EVENTS_CACHE.get(cacheKey, key -> {

            // Check not corrupted
            if (isCorrupted()) {
                LOGGER.debug(LOG_MSG_TEMPLATE, "the TRS store is corrupted");
                return false;
            }

            // Check base is computed
            if (!getControl().isBaseComputed()) {
                LOGGER.debug(LOG_MSG_TEMPLATE, "the TRS base is not computed");
                return false;
            }

            // Check functional user
            try {
                // The returned user is ignored. Only the exceptions matter here, and each one
                // turns into a cached false.
                TrsFeedManager.getInstance().getFunctionalUser(false);
            } catch (MissingTrsFunctionalUserException e) {
                LOGGER.debug(LOG_MSG_TEMPLATE, "the TRS functional user is not configured");
                return false;
            } catch (UnresolvedTrsFunctionalUserException e) {
                LOGGER.warn(LOG_MSG_TEMPLATE, "the TRS functional user is configured but missing");
                return false;
            } catch (TrsFunctionalUserStoreException e) {
                // The placeholder is filled in beforehand so that SLF4J logs e as the exception
                // with its stack trace, instead of using it to fill the placeholder.
                LOGGER.error(LOG_MSG_TEMPLATE.replace("{}", "could not determine the TRS functional user"), e);
                return false;
            }

            // Store is ready
            return true;

        }));
    }

    @Override
    public boolean isStoringEventsOf(Optional<String> projectAreaId) {

        // Check store is ready
        if (!isReadyForEvents())
            return false;

        // Check project area is exposed if an ID is provided
        try {
            // An empty Optional skips the exposure check, so the answer then depends on readiness
            // alone.
            if (!projectAreaId.isEmpty() && !TrsFeedManager.getInstance().isExposedProjectArea(projectAreaId.get()))
                return false;
        } catch (TrsStoreException e) {
            // A failure to read the exposed project areas is treated as not storing, rather than
            // being propagated.
            LOGGER.error(LOG_MSG_TEMPLATE.replace("{}", "could not determine the TRS exposed projects"), e);
            return false;
        }

        // Store is ready
        return true;
    }

    @Override
    public void store(ResourceEvent... resourceEvents) {
        // Feeds each event to the consumer in array order. The null return is ignored by the
        // caller.
        store(consumer -> {
            for (ResourceEvent resourceEvent : resourceEvents) {
                consumer.accept(resourceEvent);
            }
            return null;
        });
    }

    /**
     * @throws CompletionException {@link #corrupt()} if order is not strictly smaller than {@link Integer#MAX_VALUE}
     */
    protected void assertNoOrderOverflow(int order) {
        // Only the exact value Integer.MAX_VALUE trips this, so it must be called before the order
        // is incremented. The audit record is written before the store is flagged corrupted, and
        // then the unchecked exception stops the refresh.
        if (order == Integer.MAX_VALUE) {
            LOGGER.info("TRS storage will be recomputed on next request preventing ChangeEvent index overflow");
            AuditStore.getInstance().store(AuditEvents.corruptedForEventOverflow(getDomain()));
            corrupt();
            throw new CompletionException("Could not refresh changeLog.", new IllegalStateException("ChangeEventSeed order overflow"));
        }
    }

}
