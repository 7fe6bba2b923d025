package com.dorlenex.solstice.servletbridge.internal;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;

/**
 * A utility class to delegate to the registered proxy servlet, with proper locking when registering or unregistering it.
 * To prevent issues when unregistering while handling requests, the proxy is referenced by counting the number of its 
 * usage. The {@linkplain #unregisterProxy()} method waits until no references are leased before destroying the proxy.
 */
public class ProxyReference {
    /** The proxy servlet to which requests are delegated */
    private HttpServlet proxy;
    
    /** The count of requests that are using the registered proxy */
    private int referenceCount;
    
    /**
     * Registers the proxy servlet for request delegation.
     * <p>
     * This method initializes the provided proxy servlet and registers it for handling requests.
     * If the proxy initialization fails, an error is logged in the servlet context.
     *
     * @param proxy The proxy servlet that needs to be registered
     * @param servletConfig The servlet configuration required to initialize the proxy
     */
    public synchronized void registerProxy(HttpServlet proxy, ServletConfig servletConfig) {
        // A new proxy replaces the current one without destroying it. If init fails, the error is
        // only logged, the previous proxy stays, and the caller gets no exception.
        try {
            proxy.init(servletConfig);
            this.proxy = proxy;
            
        } catch (ServletException | RuntimeException exception) {
            servletConfig.getServletContext().log("An error occurred while initializing the proxy servlet", exception);
        }
    }
    
    /**
     * Unregisters the proxy servlet, ensuring that all active references are completed before destruction.
     * <p>
     * This method waits until the reference count is zero, to ensure that no active requests are being processed 
     * by the proxy before it is destroyed. Once all requests are completed, the proxy servlet is destroyed.
     * If interrupted while waiting, it sets the interrupt flag for the thread.
     */
    public synchronized void unregisterProxy() {
        HttpServlet oldProxy = this.proxy;
        // Cleared before waiting, so no new request can acquire the old proxy. From here on
        // acquireProxy returns null and requests get a 404.
        this.proxy = null;
        
        // wait until there are no more references to the old proxy
        boolean interrupted = false;
        // wait releases the monitor so releaseProxy can run, and the loop checks the count again
        // after each wake-up. An interrupt is remembered rather than ending the wait, so destroy
        // never runs while a request is still inside the proxy.
        while (referenceCount != 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        
        if (oldProxy != null) {
            oldProxy.destroy();
        }
    }
    
    /**
     * Acquires a reference to the registered proxy servlet for request delegation.
     * <p>
     * This method increases the reference count if a proxy is registered, ensuring that the proxy
     * is not destroyed while it is in use.
     *
     * @return The currently registered proxy servlet, or {@code null} if no proxy is registered
     */
    public synchronized HttpServlet acquireProxy() {
        // Counts only when a proxy is returned. Each non-null result must be matched by exactly
        // one releaseProxy call.
        if (this.proxy != null) {
            this.referenceCount++;
        }
        return this.proxy;
    }
    
    /**
     * Releases the reference to the proxy servlet after request delegation.
     * <p>
     * This method decreases the reference count and notifies any waiting threads,
     * so that the proxy can be safely destroyed once it is no longer in use.
     */
    public synchronized void releaseProxy() {
        this.referenceCount--;
        // Wakes unregisterProxy if it is waiting, so it can check the count again.
        notifyAll();
    }
}
