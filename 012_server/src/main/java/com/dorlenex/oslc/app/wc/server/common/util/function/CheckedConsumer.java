package com.dorlenex.oslc.app.wc.server.common.util.function;

/**
 * A checked variant of the {@link java.util.function.Consumer} interface.
 *
 * @param <T> the type of the value consumed by this method
 * @param <E> the type of exception thrown
 */
@FunctionalInterface
@SuppressWarnings("squid:S119") // Generic names should comply with a naming convention
public interface CheckedConsumer<T, E extends Exception> {

    /**
     * Performs this operation on the given argument.
     * 
     * @param t the input argument
     * @throws E the exception if one occurred
     */
    void accept(T t) throws E;

}
