package com.dorlenex.oslc.app.wc.example;

import com.dorlenex.oslc.app.wc.server.install.web.DeclareOslcConnectEndpointWebXml;
import com.dorlenex.oslc.app.wc.server.wt.events.StandardOslcAdapterLifecycleEventService;
import com.dorlenex.solstice.core.util.XmlFactories;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.EnumSet;
import java.util.Properties;

import org.eclipse.jetty.ee10.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.ee10.jsp.JettyJspServlet;
import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.FilterMapping;
import org.eclipse.jetty.ee10.servlet.ServletChannel;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletContextRequest;
import org.eclipse.jetty.ee10.servlet.ServletHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.ee10.servlet.ServletMapping;
import org.eclipse.jetty.ee10.servlet.Source;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import wt.util.WTProperties;

/**
 * Does the host's part for the Windchill connector, in place of Windchill: lays out a Windchill home (wt.properties
 * naming the connector's configuration file and data folder), puts example data in the stand-in's store, runs the
 * host service {@link StandardOslcAdapterLifecycleEventService} and serves, under {@value #CONTEXT_PATH}, the servlet
 * and filters the installer declares in the Windchill web.xml (read from the same fragments), behind the host's sign-in
 * on {@code /ptc1/*} and its JSP pages under {@code /netmarkets}.
 * <p>
 * Start: {@code WindchillHost [port [windchill-home]]} (port 8088, a new temporary home by default).
 */
public final class WindchillHost {

    private static final Logger LOGGER = LoggerFactory.getLogger(WindchillHost.class);

    static final String CONTEXT_PATH = "/Windchill";

    /** The web.xml fragments of the installer, in the order it inserts them. */
    private static final String[] WEB_XML_FRAGMENTS = { "servletxml.xml", "servletMapping.xml", "accessLogFilter.xml",
            "accessLogFilterMapping.xml", "localesFilter.xml", "localesFilterMapping.xml", "oauthFilter.xml", "oauthFilterMapping.xml",
            "proxyFilter.xml", "proxyFilterMapping.xml", "cspFilter.xml", "cspFilterMapping.xml", "sameSiteCookieFilter.xml",
            "sameSiteCookieFilterMapping.xml" };

    private WindchillHost() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        Path home = args.length > 1 ? Path.of(args[1]) : Files.createTempDirectory("windchill-home");
        Server server = start(port, home);
        LOGGER.info("Windchill connector started: http://localhost:{}{}/oslc-connect/rootservices (home {})", port, CONTEXT_PATH, home);
        server.join();
    }

    /** Starts the connector in a servlet container on the port, with the given Windchill home. */
    public static Server start(int port, Path home) throws Exception {
        prepareHome(port, home);
        ExampleData.load();
        StandardOslcAdapterLifecycleEventService.newStandardOslcAdapterLifecycleEventService().startup();

        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler(CONTEXT_PATH, ServletContextHandler.SESSIONS);
        // the example serves plain HTTP on this machine: the connector's sign-in (oauth/login.jsp) sends Basic credentials
        context.setInitParameter("com.dorlenex.oslc.server.oauth.enableBasicUnsecure", "true");
        // the host signs users in on its own pages (the connector's pages under /ptc1/dorlenex and /netmarkets among them)
        context.addFilter(new FilterHolder(new HostSignInFilter()), "/ptc1/*", EnumSet.of(DispatcherType.REQUEST));
        context.addFilter(new FilterHolder(new HostSignInFilter()), "/netmarkets/*", EnumSet.of(DispatcherType.REQUEST));
        // Jetty's dispatcher finds its request by this attribute when a forward is handed RESTEasy's request proxy
        context.addFilter(new FilterHolder((Filter) (request, response, chain) -> {
            request.setAttribute(ServletChannel.class.getName(), ServletContextRequest.getServletContextRequest(request).getServletChannel());
            chain.doFilter(request, response);
        }), "/*", EnumSet.of(DispatcherType.REQUEST));
        declareWebXml(context.getServletHandler());
        // the host's JSP pages (the connector's under /netmarkets) run through the servlet container's JSP engine,
        // with the connector's jar as the web root
        URI pages = DeclareOslcConnectEndpointWebXml.class.getProtectionDomain().getCodeSource().getLocation().toURI();
        context.setBaseResource(pages.getPath().endsWith(".jar") ? ResourceFactory.of(context).newJarFileResource(pages) : ResourceFactory.of(context).newResource(pages));
        context.setAttribute(ServletContext.TEMPDIR, Files.createDirectories(home.resolve("temp/jsp")).toFile());
        context.setClassLoader(new URLClassLoader(new URL[0], WindchillHost.class.getClassLoader()));
        context.addServletContainerInitializer(new JettyJasperInitializer());
        context.addServlet(new ServletHolder("jsp", JettyJspServlet.class), "*.jsp");
        // the host's application pages, of which the example has none but those its filters serve
        context.addServlet(new ServletHolder("ptc1", new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }), "/ptc1/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    /** Writes wt.properties and the connector's configuration file (the installer's config.xml) in the home. */
    private static void prepareHome(int port, Path home) throws Exception {
        Path config = home.resolve("dorlenex/config/config.xml");
        Files.createDirectories(config.getParent());
        Files.createDirectories(home.resolve("codebase"));
        if (!Files.exists(config)) {
            try (InputStream in = WindchillHost.class.getResourceAsStream("/com/dorlenex/oslc/app/wc/server/install/setup/config.xml")) {
                Files.copy(in, config, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Properties properties = new Properties();
        properties.setProperty("wt.server.codebase", "http://localhost:" + port + CONTEXT_PATH);
        properties.setProperty("com.dorlenex.oslc.app.wc.server.config", config.toString());
        properties.setProperty("com.dorlenex.oslc.app.wc.server.data", home.resolve("dorlenex/data").toString());
        // this method server executes the processing queues (the TRS event queues among them)
        properties.setProperty("wt.queue.executeQueues", "true");
        try (Writer out = Files.newBufferedWriter(home.resolve("codebase/wt.properties"))) {
            properties.store(out, "Windchill home of the example");
        }
        System.setProperty("wt.home", home.toString());
        WTProperties.reload();
    }

    /** Declares the servlet, filters and mappings of the installer's web.xml fragments. */
    private static void declareWebXml(ServletHandler handler) throws Exception {
        for (String fragment : WEB_XML_FRAGMENTS) {
            Element element;
            try (InputStream in = DeclareOslcConnectEndpointWebXml.class.getResourceAsStream(fragment)) {
                element = XmlFactories.newDocumentBuilder().parse(in).getDocumentElement();
            }
            switch (element.getTagName()) {
            case "servlet" -> {
                ServletHolder servlet = handler.newServletHolder(Source.EMBEDDED);
                servlet.setName(text(element, "servlet-name"));
                servlet.setClassName(text(element, "servlet-class"));
                initParameters(element).forEach((name, value) -> servlet.setInitParameter((String) name, (String) value));
                servlet.setInitOrder(Integer.parseInt(text(element, "load-on-startup")));
                handler.addServlet(servlet);
            }
            case "servlet-mapping" -> {
                ServletMapping mapping = new ServletMapping();
                mapping.setServletName(text(element, "servlet-name"));
                mapping.setPathSpec(text(element, "url-pattern"));
                handler.addServletMapping(mapping);
            }
            case "filter" -> {
                FilterHolder filter = handler.newFilterHolder(Source.EMBEDDED);
                filter.setName(text(element, "filter-name"));
                filter.setClassName(text(element, "filter-class"));
                initParameters(element).forEach((name, value) -> filter.setInitParameter((String) name, (String) value));
                handler.addFilter(filter);
            }
            case "filter-mapping" -> {
                FilterMapping mapping = new FilterMapping();
                mapping.setFilterName(text(element, "filter-name"));
                mapping.setPathSpec(text(element, "url-pattern"));
                mapping.setDispatcherTypes(EnumSet.of(DispatcherType.REQUEST));
                handler.addFilterMapping(mapping);
            }
            default -> throw new IllegalStateException("Unexpected web.xml element " + element.getTagName() + " in " + fragment);
            }
        }
    }

    private static String text(Element element, String childName) {
        return element.getElementsByTagName(childName).item(0).getTextContent().trim();
    }

    private static Properties initParameters(Element element) {
        Properties parameters = new Properties();
        NodeList list = element.getElementsByTagName("init-param");
        for (int i = 0; i < list.getLength(); i++) {
            Element parameter = (Element) list.item(i);
            parameters.setProperty(text(parameter, "param-name"), text(parameter, "param-value"));
        }
        return parameters;
    }
}
