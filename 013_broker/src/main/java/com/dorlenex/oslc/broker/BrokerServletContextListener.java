/*
 * Registers a servlet context listener with the OSGi HTTP whiteboard that, when the web context is
 * destroyed, logs and audits that the application is shutting down. It pairs with the audit event
 * BrokerInitializer writes after start-up.
 */
package com.dorlenex.oslc.broker;

import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;

import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The whiteboard annotation registers this component as a listener, and the component property
 * only tags the generated descriptor.
 */
@HttpWhiteboardListener
@Component(property = "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND")
public class BrokerServletContextListener implements ServletContextListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(BrokerServletContextListener.class);

    /**
     * Only shutdown is handled. Context initialization keeps the interface's default behaviour.
     */
    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        logApplicationShutdown();
    }

    private void logApplicationShutdown() {
        // Any failure, including a missing audit store, is logged and swallowed so that context
        // shutdown is never interrupted.
        try {
            var message = "Application is shutting down";
            LOGGER.info(message);
            var store = AuditStore.getInstance();
            store.store(AuditEvent.builder(message).build());
        } catch (Exception ex) {
            LOGGER.error("Failed to log application shutdown", ex);
        }
    }
}
