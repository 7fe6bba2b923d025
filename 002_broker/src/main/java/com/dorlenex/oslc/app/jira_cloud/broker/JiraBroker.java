/*
 * Plugs Jira-specific parts into the generic OSLC broker. The framework calls these overrides to
 * get a services supplier, an initializer bound to the servlet context, URI and resource
 * factories, and the path prefix for web resources.
 */
package com.dorlenex.oslc.app.jira_cloud.broker;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.BrokerInitializer;
import com.dorlenex.oslc.broker.BrokerServicesSupplier;
import com.dorlenex.oslc.broker.ResourceFactory;

import jakarta.servlet.ServletContext;

/**
 * Represents the broker application, based on the OSLC Broker framework.
 */
public class JiraBroker extends Broker {

    /**
     * Retrieves the single broker application instance.
     * 
     * @return the single broker instance
     */
    public static JiraBroker getInstance() {
        // The cast throws ClassCastException if the broker held by Broker is of another subclass.
        return (JiraBroker) Broker.getInstance();
    }

    @Override
    public BrokerServicesSupplier createServicesSupplier() {
        return new JiraServicesSupplier();
    }

    @Override
    public BrokerInitializer createInitializer(ServletContext servletContext) {
        return new JiraBrokerInitializer(servletContext);
    }

    @Override
    public JiraURIFactory getURIFactory() {
        // A new factory is built on every call, rooted at the current context location.
        return new JiraURIFactory(getContextLocation());
    }

    @Override
    public ResourceFactory getResourceFactory() {
        return new JiraResourceFactory();
    }

    @Override
    public String getWebResourcesPattern() {
        return "/web/jira/";
    }
}
