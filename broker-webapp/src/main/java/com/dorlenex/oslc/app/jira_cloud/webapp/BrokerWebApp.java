package com.dorlenex.oslc.app.jira_cloud.webapp;

import com.dorlenex.oslc.app.jira_cloud.broker.cloud.services.FITValidatorFilter;
import com.dorlenex.oslc.app.jira_cloud.broker.oauth.servlet.JiraOAuthFilter;
import com.dorlenex.oslc.app.jira_cloud.broker.security.services.JiraSameSiteCookiesFilter;
import com.dorlenex.oslc.broker.BrokerServletContextListener;
import com.dorlenex.oslc.broker.internal.core.services.BrokerAccessLogFilter;
import com.dorlenex.oslc.broker.internal.core.servlet.BrokerServlet;
import com.dorlenex.oslc.broker.internal.core.servlet.LicenseServlet;
import com.dorlenex.oslc.broker.internal.core.servlet.StartupFilter;
import com.dorlenex.oslc.broker.internal.security.services.BrokerContentSecurityPolicyFilter;
import com.dorlenex.oslc.broker.internal.security.services.BrokerLicenseFilter;
import com.dorlenex.oslc.broker.internal.security.services.BrokerXSRFFilter;
import com.dorlenex.oslc.broker.internal.security.services.BrokerXSSFilter;
import com.dorlenex.oslc.broker.internal.security.servlet.ProjectAdminValidatorFilter;
import com.dorlenex.oslc.broker.internal.security.servlet.ServerAdminValidatorFilter;
import com.dorlenex.oslc.server.RequestContextProvider;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ResourceServlet;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.slf4j.LoggerFactory;

/**
 * Runs the Jira Cloud broker as a web application in Jetty, doing what Equinox's Declarative Services and HTTP
 * whiteboard do in production and no more: the {@code @Component} servlets, filters (same patterns, in the order of
 * their {@code service.ranking}, highest first), listeners and static resources of the broker's parts are registered in
 * one servlet context, whose init parameters are the settings of a properties file.
 * <p>
 * Settings of the file that are not context parameters: {@code server.port} (8080), {@code server.host} (all
 * interfaces), {@code server.context-path} ({@code /oslc-connect-jira}). The settings the code reads as system
 * properties ({@code logback.configurationFile}, {@code jira-cloud.api.host}, {@code jira-cloud.auth.host},
 * {@code jira-cloud.forge.jwks-url} and those named {@code com.dorlenex.*}) are also set as system properties, unless
 * the JVM was started with them.
 */
public final class BrokerWebApp {

    private static final String SERVER_PREFIX = "server.";

    /**
     * The whiteboard filters with their patterns and init parameters (their {@code filter.init.*} properties), highest
     * service ranking first (equal rankings in the order of registration).
     */
    private static final Object[][] FILTERS = {
        { StartupFilter.class, "/*" },                                      // 1000
        { BrokerAccessLogFilter.class, "/*" },                              // 390
        { JiraOAuthFilter.class, "/*" },                                    // 290
        { FITValidatorFilter.class, "/cloud/*" },                           // 280
        { ServerAdminValidatorFilter.class, "/web/admin/server/*" },        // 270
        { ProjectAdminValidatorFilter.class, "/web/admin/project/*" },      // 270
        { BrokerContentSecurityPolicyFilter.class, "/*" },                  // 190
        { JiraSameSiteCookiesFilter.class, "/*", Map.of("loginPaths", "/login/access,/login/dispatch") }, // 180
        { BrokerXSSFilter.class, "/*" },                                    // 170
        { BrokerXSRFFilter.class, "/*" },                                   // 170
        { BrokerLicenseFilter.class, "/*" },                                // 150
    };

    private BrokerWebApp() {
    }

    /**
     * Starts the broker and waits until it stops. Argument: the properties file (default {@code broker.properties}).
     */
    public static void main(String[] args) throws Exception {
        Path file = Path.of(args.length > 0 ? args[0] : "broker.properties");
        Server server = start(load(file));
        server.join();
    }

    public static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * Starts a server on {@code server.port} (0 for any free port) serving the broker.
     */
    public static Server start(Properties properties) throws Exception {
        applySystemProperties(properties);
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setPort(Integer.parseInt(properties.getProperty("server.port", "8080")));
        connector.setHost(properties.getProperty("server.host"));
        server.addConnector(connector);
        ServletContextHandler context = createContext(properties);
        server.setHandler(context);
        server.start();
        LoggerFactory.getLogger(BrokerWebApp.class).info("Broker served at {}{}", server.getURI().resolve("/"), context.getContextPath().substring(1));
        return server;
    }

    static void applySystemProperties(Properties properties) {
        for (String name : properties.stringPropertyNames()) {
            boolean systemProperty = name.equals("logback.configurationFile") || name.equals("jira-cloud.api.host")
                    || name.equals("jira-cloud.auth.host") || name.equals("jira-cloud.forge.jwks-url")
                    || name.startsWith("com.dorlenex.");
            if (systemProperty && System.getProperty(name) == null) {
                System.setProperty(name, properties.getProperty(name));
            }
        }
    }

    /**
     * The servlet context of the broker: what the whiteboard registers, with the settings as init parameters.
     */
    @SuppressWarnings("unchecked")
    public static ServletContextHandler createContext(Properties properties) throws IOException, URISyntaxException {
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath(properties.getProperty("server.context-path", "/oslc-connect-jira"));
        for (String name : properties.stringPropertyNames()) {
            if (!name.startsWith(SERVER_PREFIX)) {
                context.setInitParameter(name, properties.getProperty(name));
            }
        }

        // listeners (@HttpWhiteboardListener)
        context.addEventListener(new RequestContextProvider());
        context.addEventListener(new BrokerServletContextListener());

        // filters (@HttpWhiteboardFilterPattern): Jetty chains them in the order of their mappings
        context.addFilter(WholePathFilter.class, "/security/license", EnumSet.of(DispatcherType.REQUEST));
        for (Object[] filter : FILTERS) {
            FilterHolder holder = context.addFilter((Class<? extends Filter>) filter[0], (String) filter[1], EnumSet.of(DispatcherType.REQUEST));
            if (filter.length > 2) {
                holder.setInitParameters((Map<String, String>) filter[2]);
            }
        }

        // servlets (@HttpWhiteboardServletPattern); created and initialized at start, after the filters (StartupFilter
        // initializes the broker that the Jersey applications are built from)
        ServletHolder broker = context.addServlet(BrokerServlet.class, "/*");
        broker.setInitOrder(1);
        ServletHolder license = context.addServlet(LicenseServlet.class, "/security/license");
        license.setInitOrder(1);
        // its multipart support (at most 100,000 bytes) is LicenseService's own reading of the body (commons-fileupload,
        // with its own limits): a multipart configuration in Jetty would parse, and so use up, the body as soon as a
        // filter reads the request parameters (OAuthFilter does)

        // resources (@HttpWhiteboardResource): the folder /resources of each part's own jar
        addResources(context, com.dorlenex.oslc.broker.web.ResourceService.class, "/web/*");
        addResources(context, com.dorlenex.oslc.app.jira_cloud.broker.web.ResourceService.class, "/web/jira/*");
        return context;
    }

    /**
     * Presents the requests of a servlet of an exact pattern as the whiteboard dispatches them: the servlet path is ""
     * and the path info the whole path in the context ("/security/license"), where the servlet's Jersey application
     * and the licence path rules (servlet path + path info) look for it.
     */
    public static final class WholePathFilter implements Filter {

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            String path = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length());
            chain.doFilter(new HttpServletRequestWrapper(httpRequest) {
                @Override
                public String getServletPath() {
                    return "";
                }

                @Override
                public String getPathInfo() {
                    return path;
                }
            }, response);
        }
    }

    private static void addResources(ServletContextHandler context, Class<?> component, String pattern) throws URISyntaxException {
        URI location = component.getProtectionDomain().getCodeSource().getLocation().toURI();
        String base = Files.isDirectory(Path.of(location))
                ? location.resolve("resources/").toString()
                : "jar:" + location + "!/resources/";
        ServletHolder holder = new ServletHolder(component.getPackageName(), ResourceServlet.class);
        holder.setInitParameter("baseResource", base);
        holder.setInitParameter("pathInfoOnly", "true");
        holder.setInitParameter("dirAllowed", "false");
        context.addServlet(holder, pattern);
    }
}
