package com.dorlenex.oslc.server.util;

/**
 * Provides messages instance according to the request locale.
 * To get an instance of this class, the method
 * {@link ServletNLS#createMessagesProvider(Class)} must be called.
 * @param <M> The class used as message bundle
 */
public interface MessagesProvider<M> {
    
    /** Returns the message instance according to
     * the locale set in the request.
     * @return the message instance in the request. */
    M getInstance();
}
