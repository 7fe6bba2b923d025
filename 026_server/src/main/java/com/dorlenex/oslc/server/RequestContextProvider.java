/*
 * Registered as a whiteboard servlet request listener, this class binds each incoming HTTP request
 * to the thread that handles it, so static callers can reach the request without it being passed
 * down. requestInitialized resets the per-thread state and then stores the request, and
 * requestDestroyed resets the same state again. Other code reads the request through
 * getThreadRequest or requireThreadRequest, and setThreadRequest lets code bind one directly. The
 * reset also empties the thread's locale list and clears its OAuth identity, so values from an
 * earlier request on a reused thread do not carry into the next one.
 */
package com.dorlenex.oslc.server;

import com.dorlenex.oslc.server.internal.util.RequestInheritableThreadLocal;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.util.Locales;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletRequestEvent;
import jakarta.servlet.ServletRequestListener;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;
import java.util.Optional;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(property = "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND")
@HttpWhiteboardListener
public class RequestContextProvider implements ServletRequestListener {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestContextProvider.class);

    private static final RequestInheritableThreadLocal<HttpServletRequest> THREAD_REQUEST = new RequestInheritableThreadLocal<>(Optional::of);

    public static Optional<HttpServletRequest> getThreadRequest() {
        return Optional.ofNullable(THREAD_REQUEST.get());
    }

    /**
     * Throws IllegalStateException when no request is bound, for example on a thread after
     * requestDestroyed has run for it.
     */
    public static HttpServletRequest requireThreadRequest() {
        return getThreadRequest()
                .orElseThrow(() -> new IllegalStateException("No HttpServletRequest is associated to the current thread"));
    }

    public static void setThreadRequest(HttpServletRequest request) {
        THREAD_REQUEST.set(request);
    }

    @Override
    public void requestInitialized(ServletRequestEvent event) {
        // Clearing first drops any state left on this thread, so a non-HTTP request ends up with
        // no bound request instead of a stale one.
        clearThreadInformation();
        ServletRequest servletRequest = event.getServletRequest();
        // Only HTTP requests are stored; for any other ServletRequest kind the thread stays
        // cleared.
        if (servletRequest instanceof HttpServletRequest) {
            HttpServletRequest request = (HttpServletRequest) servletRequest;
            setThreadRequest(request);
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Initializing request {} from {}", request, Thread.currentThread());
            }
        }
    }

    @Override
    public void requestDestroyed(ServletRequestEvent event) {
        clearThreadInformation();
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Destroying request {} from {}", event.getServletRequest(), Thread.currentThread());
        }
    }

    /**
     * Resets every per-thread value this listener manages: the request is removed, the locale list
     * is set to an empty list rather than null, and the OAuth identity is set to null.
     */
    private void clearThreadInformation() {
        // clear thread locals
        THREAD_REQUEST.remove();
        Locales.setLocales(Collections.emptyList());
        OAuthIdentity.setThreadInstance(null);
    }

}
