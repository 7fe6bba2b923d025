/*
 * Stand-in for the maker's Solstice core library (not served by any registry): byte stream helpers.
 */
package com.dorlenex.solstice.core.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ByteStreams {

    private ByteStreams() {
    }

    /**
     * Wraps the stream so that closing the wrapper flushes it but leaves it open, for writers that close what they
     * write to (a zip entry writer, {@code Properties.storeToXML}, ...).
     */
    public static OutputStream nonClosing(OutputStream output) {
        return new FilterOutputStream(output) {
            @Override
            public void write(byte[] bytes, int offset, int length) throws IOException {
                out.write(bytes, offset, length);
            }

            @Override
            public void close() throws IOException {
                out.flush();
            }
        };
    }
}
