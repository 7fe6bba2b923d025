package com.dorlenex.solstice.servletbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlenex.solstice.servletbridge.internal.BridgeServletContext;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.eclipse.equinox.servletbridge.FrameworkLauncher;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs {@link BridgeServlet} in Jetty: Equinox's launcher is initialized through the javax bridge
 * and deployed to the container's temp directory, and requests go to the registered proxy, or get
 * a 404 without one.
 */
class BridgeServletTest {
    /** No OSGi framework is shipped here, so the launcher named by the servlet starts none. */
    public static class NoFrameworkLauncher extends FrameworkLauncher {
        /**
         * Starting nothing lets the bridge initialize without any OSGi framework present.
         */
        @Override
        public synchronized void start() {
            // nothing to launch
        }
    }

    @TempDir
    Path tempDir;

    private Server server;
    private ServletContextHandler context;
    private URI uri;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 takes any free port; the port actually bound is read back once the server has
        // started.
        server = new Server(0);
        context = new ServletContextHandler("/app");
        // The container publishes this folder as its temp directory, which the javax context test
        // compares against.
        context.setTempDirectory(tempDir.toFile());
        ServletHolder holder = new ServletHolder(BridgeServlet.class);
        // The bridge creates its launcher from the class named here.
        holder.setInitParameter("frameworkLauncherClass", NoFrameworkLauncher.class.getName());
        // Init order 0 loads the servlet when the server starts instead of on the first request.
        holder.setInitOrder(0);
        context.addServlet(holder, "/*");
        server.setHandler(context);
        server.start();
        uri = URI.create("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app/any/path");
    }

    @AfterEach
    void stopServer() throws Exception {
        server.stop();
    }

    @Test
    void handsRequestsToTheRegisteredProxyAndAnswers404WithoutOne() throws Exception {
        assertEquals(404, get().statusCode());

        // The proxy is registered through a static call, so it must be unregistered before the
        // test ends or it would still answer in later tests.
        BridgeServlet.registerProxy(new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.getWriter().print("proxied " + request.getPathInfo());
            }
        });
        HttpResponse<String> response = get();
        assertEquals(200, response.statusCode());
        assertEquals("proxied /any/path", response.body());

        BridgeServlet.unregisterProxy();
        assertEquals(404, get().statusCode());
    }

    @Test
    void javaxContextReadsItsOwnJavaxAttributesAndTheContainersUnderJavaxNames() {
        javax.servlet.ServletContext javaxContext = new BridgeServletContext(context.getServletContext());
        javaxContext.setAttribute("javax.servlet.example", "stored");
        assertEquals("stored", javaxContext.getAttribute("javax.servlet.example"));
        // The container's temp directory attribute is read through the javax name and yields the
        // folder set at startup.
        assertEquals(tempDir.toFile(), javaxContext.getAttribute("javax.servlet.context.tempdir"));
    }

    private HttpResponse<String> get() throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
    }
}
