package com.dorlenex.oslc.server;

import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.core.PersonStore;
import com.dorlenex.oslc.server.oauth.AbstractOAuthApplication;
import com.dorlenex.oslc.server.oauth.FileSystemConsumerStore;
import com.dorlenex.oslc.server.oauth.FileSystemFriendStore;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.RedirectOAuthHandler;
import com.dorlenex.oslc.server.oauth.Stores;
import com.dorlenex.oslc.server.services.OslcServerProviderRegistry;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Path;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.http.auth.Credentials;
import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.lyo.server.oauth.core.utils.UnauthorizedException;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * What the test servers of the framework and of the parts built on it (through 026's test jar) set up alike: the
 * stores applications keep elsewhere (settings, persons, audit events) in memory, an OAuth server on file stores for
 * an application that logs nobody in, and Jetty serving services in Jersey under /oslc with the caller named by the
 * header {@code X-Test-User}.
 */
public final class TestStores {

    /**
     * Stores each value under scope + "/" + key, and an absent scope gives an empty prefix:
     * server-wide key "k" becomes "/k", while scope "p1" gives "p1/k".
     */
    public static class MapSettingStore extends SettingStore {
        private final Map<String, String> settings;

        public MapSettingStore(Map<String, String> settings) {
            this.settings = settings;
        }

        @Override
        protected Optional<String> getValue(String key, Optional<String> scope) {
            // A key that was never set maps to null, which comes back as Optional.empty.
            return Optional.ofNullable(settings.get(scope.orElse("") + "/" + key));
        }

        @Override
        protected void setValue(String key, String value, Optional<String> scope) {
            settings.put(scope.orElse("") + "/" + key, value);
        }

        @Override
        protected void delete(String key, Optional<String> scope) {
            settings.remove(scope.orElse("") + "/" + key);
        }
    }

    public static class MapPersonStore extends PersonStore {
        private final Map<String, Person> persons;

        public MapPersonStore(Map<String, Person> persons) {
            this.persons = persons;
        }

        @Override
        public Optional<Person> getPerson(String identifier) {
            return Optional.ofNullable(persons.get(identifier));
        }

        @Override
        public Collection<Person> getPersons(String query, int maxResults) {
            // Matching is a case-sensitive substring test on the name, in the map's iteration
            // order, cut to maxResults. An empty query matches every person. The result is an
            // unmodifiable list.
            return persons.values().stream().filter(p -> p.getName().contains(query)).limit(maxResults).toList();
        }
    }

    /**
     * Appends each stored event to the caller's list in call order, so tests can assert on exactly
     * what was audited.
     */
    public static class ListAuditStore extends AuditStore {
        protected final List<AuditEvent> auditEvents;

        public ListAuditStore(List<AuditEvent> auditEvents) {
            this.auditEvents = auditEvents;
        }

        @Override
        public void store(AuditEvent event) {
            auditEvents.add(event);
        }
    }

    /** Sets the setting, person and audit stores to these maps and list. */
    public static void install(Map<String, String> settings, Map<String, Person> persons, List<AuditEvent> auditEvents) {
        // Each call replaces the instances from any earlier call. The new stores wrap the given
        // collections themselves rather than copies.
        SettingStore.setInstance(new MapSettingStore(settings));
        PersonStore.setInstance(new MapPersonStore(persons));
        AuditStore.setInstance(new ListAuditStore(auditEvents));
    }

    /** An OAuth server on file friend and consumer stores in {@code data}; its application logs nobody in. */
    public static OAuthServer oauthServer(Path data, String name, String realm) {
        // Both file stores are wrapped by Stores.secure, each with its own fixed string. For every
        // request, the handler factory builds a RedirectOAuthHandler from the request's context
        // URI and its redirect location. The empty braces make an anonymous subclass of
        // OAuthServer.
        return new OAuthServer(Stores.secure(new FileSystemFriendStore(data.resolve("friends.xml").toFile()), "friend-key"),
                Stores.secure(new FileSystemConsumerStore(data.resolve("consumers.xml").toFile()), "consumer-key"),
                new NoLoginApplication(name, realm),
                request -> new RedirectOAuthHandler(Uris.getContext(request), RedirectOAuthHandler.getRedirectLocation(request))) {
        };
    }

    /**
     * Serves the services, with the framework's providers, in Jersey under /oslc on a free local port; the person that
     * the header {@code X-Test-User} names is the caller, an administrator when named {@code admin}. Returns the base.
     */
    public static URI serve(Collection<Class<?>> services, Map<String, Person> persons, String admin) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/oslc");
        context.addEventListener(new RequestContextProvider());
        // Runs before the Jersey servlet on each REQUEST dispatch, and without the header no
        // identity is set. A name missing from persons still yields an identity, with a null
        // person. Only the name equal to admin gets the administrator flag.
        Filter identity = (request, response, chain) -> {
            String user = ((HttpServletRequest) request).getHeader("X-Test-User");
            if (user != null) {
                OAuthIdentity.setInstance((HttpServletRequest) request, new OAuthIdentity(persons.get(user), admin.equals(user)));
            }
            chain.doFilter(request, response);
        };
        context.addFilter(new FilterHolder(identity), "/*", EnumSet.of(DispatcherType.REQUEST));
        // Jersey receives one set holding the framework's providers plus the given service
        // classes.
        Set<Class<?>> classes = OslcServerProviderRegistry.getInstances();
        classes.addAll(services);
        context.addServlet(new ServletHolder(new ServletContainer(new ResourceConfig(classes))), "/*");
        server.setHandler(context);
        server.start();
        return URI.create("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/oslc");
    }

    /**
     * login always throws UnauthorizedException, so no credentials ever succeed. The login URI is
     * the request's context plus /login, and logout answers 204 No Content.
     */
    private static class NoLoginApplication extends AbstractOAuthApplication {
        private final String name;
        private final String realm;

        NoLoginApplication(String name, String realm) {
            this.name = name;
            this.realm = realm;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getRealm(HttpServletRequest request) {
            return realm;
        }

        @Override
        public URI getLoginUri(HttpServletRequest request, URI referrer) {
            return Uris.builder(Uris.getContext(request)).path("/login").build();
        }

        @Override
        public Response logout(HttpServletRequest request) {
            return Response.noContent().build();
        }

        @Override
        protected OAuthIdentity login(HttpServletRequest request, Credentials credentials) throws UnauthorizedException {
            throw new UnauthorizedException("No login in this test server");
        }
    }

    private TestStores() {
    }
}
