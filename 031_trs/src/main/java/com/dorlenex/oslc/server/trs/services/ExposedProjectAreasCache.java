/*
 * Keeps, in one process-wide cache entry, the set of project-area ids exposed by the feed whose
 * domain is the jazz process namespace. On a miss it finds that feed's controller and, inside the
 * store synchronizer, replays the base members and then the change events after the base cutoff.
 * It adds ids on creation and removes them on deletion. A double-checked lock prevents concurrent
 * misses from loading twice, and a generation counter stops a load that overlaps an invalidation
 * from staying cached.
 */
package com.dorlenex.oslc.server.trs.services;

import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;
import com.dorlenex.oslc.server.trs.store.TrsStoreFunction;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Caches the identifiers of the project areas exposed by the process TRS feed.
 * This cache is a shared singleton. It is invalidated when the TRS store of the process domain is modified.
 */
class ExposedProjectAreasCache {

    /**
     * Created lazily by the synchronized getInstance, so every caller in the process shares this
     * one cache.
     */
    private static ExposedProjectAreasCache instance;

    /**
     * The only key ever used is the class name, so the cache holds at most one entry.
     */
    private final Cache<String, Collection<String>> cache =
            Caches.trsProcessFeed(ExposedProjectAreasCache.class.getName());

    /**
     * Incremented on each invalidation so that a load that overlaps an invalidation does not stay cached.
     */
    private final AtomicLong generation = new AtomicLong();

    static synchronized ExposedProjectAreasCache getInstance() {
        if (instance == null) {
            instance = new ExposedProjectAreasCache();
        }
        return instance;
    }

    private ExposedProjectAreasCache() {
    }

    void invalidateIfProcess(TrsFeed feed) {
        // Compares the domain's string form exactly, so any other domain string leaves the cached
        // set in place.
        if (feed.getDomain().toString().equals("http://jazz.net/ns/process#")) {
            invalidate();
        }
    }

    /**
     * The generation is raised before clearing, so a load already running sees a changed value
     * when it finishes and drops the entry it just stored.
     */
    void invalidate() {
        generation.incrementAndGet();
        cache.invalidateAll();
    }

    Collection<String> getExposedProjectAreaIds() throws TrsStoreException {
        // Fast path without the lock: a hit returns immediately.
        Collection<String> exposedProjectIds = cache.getIfPresent(ExposedProjectAreasCache.class.getName());
        if (exposedProjectIds == null) {
            synchronized (this) {
                // Checked again under the lock, so a thread that waited behind another loader
                // reuses that result instead of loading again.
                exposedProjectIds = cache.getIfPresent(ExposedProjectAreasCache.class.getName());
                if (exposedProjectIds == null) {
                    // For example, the load reads generation 4; if an invalidation raises it to 5
                    // before the check below, the stored value is dropped, but this call still
                    // returns it.
                    long loadGeneration = generation.get();
                    exposedProjectIds = loadExposedProjectAreaIds();
                    cache.put(ExposedProjectAreasCache.class.getName(), exposedProjectIds);
                    if (generation.get() != loadGeneration) {
                        cache.invalidateAll();
                    }
                }
            }
        }
        return exposedProjectIds;
    }

    private Collection<String> loadExposedProjectAreaIds() throws TrsStoreException {
        Optional<TrsFeedController> controller = TrsFeedManager.getInstance().getFeedControllers().stream()
                .filter(c -> c.getFeed().getDomain().toString().equals("http://jazz.net/ns/process#"))
                .findFirst();
        // With no process-domain feed there is nothing to replay, so an empty list is returned and
        // cached until the next invalidation.
        if (controller.isEmpty()) {
            return Collections.emptyList();
        }
        return controller.get().getStoreSynchronizer().applyUnlock(new TrsStoreFunction<>() {
            @Override
            public Collection<String> apply(TrsStore store) throws TrsStoreException {
                Collection<String> exposedProjectAreaIds = new HashSet<>();
                // Base members are read first, with every filter empty, to give the ids present at
                // the base.
                store.collectBaseMembers(Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
                        seed -> getProjectAreaId(seed).ifPresent(exposedProjectAreaIds::add));
                // Only events after the base cutoff are replayed, so changes already folded into
                // the base are not applied twice. A null cutoff becomes an empty Optional.
                Optional<ChangeEventSeed> since = Optional.ofNullable(store.getControl().getBaseCutoffEvent());
                store.collectChangeEventSeeds(since, Optional.empty(), event -> {
                    ResourceSeed seed = event.getResourceEvent().getResourceSeed();
                    getProjectAreaId(seed).ifPresent(id -> {
                        // Events are applied in the order the store delivers them, and any other
                        // event type leaves the set unchanged. For example, base {A}, then B
                        // created and A deleted, gives {B}.
                        if (event.getResourceEvent().getType() == ResourceEvent.Type.CREATED) {
                            exposedProjectAreaIds.add(id);
                        } else if (event.getResourceEvent().getType() == ResourceEvent.Type.DELETED) {
                            exposedProjectAreaIds.remove(id);
                        }
                    });
                });
                return exposedProjectAreaIds;
            }

            private Optional<String> getProjectAreaId(ResourceSeed seed) {
                // Seeds that are not project areas contribute no id, even if they carry a
                // project-area id.
                if (TrsFeedManager.getInstance().isProjectArea(seed)) {
                    return seed.getProjectAreaId();
                }
                return Optional.empty();
            }
        });
    }
}
