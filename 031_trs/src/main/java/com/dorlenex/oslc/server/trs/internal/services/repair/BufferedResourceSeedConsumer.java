/*
 * Base for consumers that gather resource seeds in batches of up to 50000 and hand each batch to a
 * subclass as a ResourceSeedChunk. The inherited buffering calls flush(List), which wraps the
 * batch in a chunk and forwards it. Because this override declares no checked exceptions, store
 * failures are rethrown unchecked.
 */
package com.dorlenex.oslc.server.trs.internal.services.repair;

import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.store.BufferedConsumer;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.List;

abstract class BufferedResourceSeedConsumer extends BufferedConsumer<ResourceSeed> {

    /**
     * Number of seeds held in memory before the base buffer flushes them as one chunk.
     */
    private static final int BUFFER_SIZE = 50000;
    
    protected BufferedResourceSeedConsumer() {
        super(BUFFER_SIZE);
    }

    @Override
    protected final void flush(List<ResourceSeed> buffer) {
        try {
            flush(new ResourceSeedChunk(buffer));
        } catch (TrsStoreException e) {
            // Callers must unwrap UndeclaredThrowableException to get the original
            // TrsStoreException back.
            throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Receives a fresh chunk built from the buffered seeds; duplicate seeds in the buffer collapse
     * to one entry there.
     */
    abstract void flush(ResourceSeedChunk chunk) throws TrsStoreException;

}
