package com.dorlenex.oslc.app.wc.server.common.util.function;

/**
 * A checked variant of the {@link java.util.function.Function} interface.
 *
 * @param <T> the type of the input to the function
 * @param <R> the type of the result of the function
 * @param <E> the type of exception thrown
 */
@FunctionalInterface
@SuppressWarnings("squid:S119") // Generic names should comply with a naming convention
public interface CheckedFunction<T, R, E extends Exception> {

    /**
     * Applies this function to the given argument.
     * 
     * @param t the function argument
     * @return the function result
     * @throws E the exception if one occurred
     */
    public R apply(T t) throws E;

}
