/*
 * Exposes the license service as its own Jersey servlet at /security/license, with multipart
 * requests enabled. Like the main broker servlet, it builds its resource configuration once per
 * instance. The registered OSLC server providers plus LicenseService are passed through a
 * DefaultApplication, and that application's classes become the Jersey configuration.
 */
package com.dorlenex.oslc.broker.internal.core.servlet;

import com.dorlenex.oslc.core.application.DefaultApplication;
import com.dorlenex.oslc.server.security.services.LicenseService;
import com.dorlenex.oslc.server.services.OslcServerProviderRegistry;

import jakarta.servlet.Servlet;

import java.util.HashSet;
import java.util.Set;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardServletMultipart;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardServletPattern;

@Component(service = Servlet.class, property = "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND")
@HttpWhiteboardServletPattern("/security/license")
@HttpWhiteboardServletMultipart(enabled = true, maxRequestSize = 100_000, fileSizeThreshold = 100_000)
public class LicenseServlet extends ServletContainer {

	private static final long serialVersionUID = 3176162883328584238L;

	private static ResourceConfig createResourceConfig() {
		// A HashSet keeps each class once, so a provider registered twice, or one equal to
		// LicenseService, appears only once in the configuration.
		Set<Class<?>> classes = new HashSet<>();
		classes.addAll(OslcServerProviderRegistry.getInstances());
		classes.add(LicenseService.class);
		DefaultApplication application = new DefaultApplication(classes);
		return new ResourceConfig(application.getClasses());
	}
	
	public LicenseServlet() {
		super(createResourceConfig());
	}

}
