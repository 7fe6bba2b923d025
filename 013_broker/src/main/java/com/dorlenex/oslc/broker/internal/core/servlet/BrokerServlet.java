/*
 * Serves the broker's REST services as a Jersey servlet registered with the OSGi HTTP whiteboard
 * for every path. When the servlet is constructed, it asks the Broker singleton for its set of
 * service classes and wraps them in a DefaultApplication. It then hands that application's classes
 * to the Jersey container, so the services are resolved once per servlet instance.
 */
package com.dorlenex.oslc.broker.internal.core.servlet;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.core.application.DefaultApplication;

import jakarta.servlet.Servlet;

import java.util.Set;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardServletPattern;

@Component(service = Servlet.class, property = "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND")
@HttpWhiteboardServletPattern("/*")
public class BrokerServlet extends ServletContainer {

	private static final long serialVersionUID = -8765835876522388158L;
	
	private static ResourceConfig createResourceConfig() {
		Set<Class<?>> classes = Broker.getInstance().createServicesSupplier().get();
		DefaultApplication application = new DefaultApplication(classes);
		return new ResourceConfig(application.getClasses());
	}

	public BrokerServlet() {
		super(createResourceConfig());
	}

}
