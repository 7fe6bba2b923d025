package com.dorlenex.oslc.server.trs.store;

import java.io.Flushable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Consumer of elements that buffers elements before flushing them.
 * @param <T> type of elements
 */
public abstract class BufferedConsumer<T> implements Consumer<T>, Flushable {

    private final int bufferSize;
    private final List<T> buffer;

    /**
     * Creates a new buffered consumer with the specified buffer size.
     * @param bufferSize number of elements in the buffer that will trigger a {@link #flush(List)} call.
     */
    protected BufferedConsumer(int bufferSize) {
        this.bufferSize = bufferSize;
        this.buffer = new ArrayList<T>(bufferSize);
    }

    @Override
    public void accept(T t) {
        buffer.add(t);
        // Flushes once at least bufferSize elements are held. A size of 0 never flushes here, and a negative
        // size fails in the ArrayList constructor.
        if (bufferSize > 0 && buffer.size() >= bufferSize) {
            flush();
        }
    }

    @Override
    public void flush() {
        if (buffer.isEmpty()) {
            return;
        }
        // The view wraps the live buffer, which is cleared afterwards, so implementations must
        // copy what they keep. If flush(List) throws, the elements stay for the next flush.
        flush(Collections.unmodifiableList(buffer));
        buffer.clear();
    }

    /**
     * Called when a buffer full or a buffer not empty for which {@link #flush()} is called.
     * The buffer is cleared only once this method returns.
     * @param elements elements to flush
     */
    protected abstract void flush(List<T> elements);
}
