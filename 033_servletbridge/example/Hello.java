/*
 * Acts as both the bundle activator and the servlet. start registers this same instance as a
 * Servlet service under the whiteboard pattern /hello, and each GET answers with the bundle's
 * symbolic name.
 */
import jakarta.servlet.Servlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/** The example's bundle: registers itself as a servlet on /hello through the OSGi servlet whiteboard. */
public class Hello extends HttpServlet implements BundleActivator {
    @Override
    public void start(BundleContext context) {
        context.registerService(Servlet.class, this, FrameworkUtil.asDictionary(Map.of("osgi.http.whiteboard.servlet.pattern", "/hello")));
    }

    @Override
    public void stop(BundleContext context) {
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.getWriter().println("Hello from OSGi bundle " + FrameworkUtil.getBundle(Hello.class).getSymbolicName());
    }
}
