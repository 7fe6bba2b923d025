package com.dorlenex.oslc.server.internal.util;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A property which may be set by the application and read in the application later on. Internally stores
 * the value together with the associated request. Inheritable in case of worker threads that are spanned off of the working thread.
 * 
 * <p>The value is discarded when read once its associated request is no longer valid.</p>
 * 
 * @param <T> the type of the stored property
 */
public class RequestInheritableThreadLocal<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(RequestInheritableThreadLocal.class);

    private final Function<T, Optional<HttpServletRequest>> requestProvider;

    private final InheritableThreadLocal<Map.Entry<T, Optional<HttpServletRequest>>> delegateThreadLocal;

    /**
     * @param requestProvider a function to get the optional HTTP request belonging to the passed value in the current thread
     */
    public RequestInheritableThreadLocal(Function<T, Optional<HttpServletRequest>> requestProvider) {
        Objects.requireNonNull(requestProvider, "requestProvider must not be null");
        this.requestProvider = requestProvider;
        this.delegateThreadLocal = new InheritableThreadLocal<>();
    }

    protected final InheritableThreadLocal<Map.Entry<T, Optional<HttpServletRequest>>> getDelegateThreadLocal() {
        return delegateThreadLocal;
    }

    /**
     * @return the property or <code>null</code> if not set
     */
    public T get() {
        Map.Entry<T, Optional<HttpServletRequest>> entry = delegateThreadLocal.get();
        if (entry == null) {
            return null;
        }
        final T value = entry.getKey();
        final Optional<HttpServletRequest> request = entry.getValue();
        if (request.isPresent()) {
            try {
                assertRequestValidity(request.get());
            } catch (IllegalStateException e) {
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Discarding {} that should not be used from {} (request {})", value, Thread.currentThread(), request.get(), e);
                }
                delegateThreadLocal.remove();
                return null;
            }
        }
        return value;
    }

    /**
     * @param value the property to set
     */
    public void set(T value) {
        if (value == null) {
            remove();
            return;
        }
        Optional<HttpServletRequest> request = requestProvider.apply(value);
        if (request.isEmpty()) {
            delegateThreadLocal.set(Map.entry(value, Optional.empty()));
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Set {} from {} (no request)", value, Thread.currentThread());
            }
        }
        else {
            try {
                assertRequestValidity(request.get());
                delegateThreadLocal.set(Map.entry(value, request));
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Set {} from {} (request {})", value, Thread.currentThread(), request.get());
                }
            } catch (IllegalStateException e) {
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn("Invalid request {} when setting {} from {}", request.get(), value, Thread.currentThread(), e);
                }
                delegateThreadLocal.set(Map.entry(value, Optional.empty()));
            }
        }
    }

    /**
     * @param value the property to set, kept whatever becomes of the request of the thread
     */
    public void setUnbound(T value) {
        delegateThreadLocal.set(Map.entry(value, Optional.empty()));
    }

    /**
     * Clears the property
     */
    public void remove() {
        delegateThreadLocal.remove();
    }

    private void assertRequestValidity(HttpServletRequest request) throws IllegalStateException {
        try {
            request.isSecure(); // throws IllegalStateException if the request is no longer valid
        } catch (RuntimeException e) {
            // some containers (Jetty 12) fail otherwise on a completed request
            throw new IllegalStateException("The request is no longer valid", e);
        }
    }
}
