/*
 * Stand-in for Jira Cloud and Atlassian's hosts: the server. One HTTP root serves the Jira site ({jira-cloud.host}),
 * api.atlassian.com, auth.atlassian.com and the Forge JWKS, answering from a data file.
 */
package com.dorlenex.oslc.stub.jira_cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.json.Json;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server. Paths on its one root:
 * <ul>
 * <li>site: {@code /_edge/tenant_info}, {@code /rest/api/3/...} (Basic auth), {@code /browse/{key}},
 * {@code /projects/{p}/versions/{v}/...}, {@code /jira/apps/...}, {@code /icons/...};</li>
 * <li>api.atlassian.com: {@code /ex/jira/{cloudId}/rest/api/3/...}, {@code /me},
 * {@code /oauth/token/accessible-resources}, {@code /graphql};</li>
 * <li>auth.atlassian.com: {@code /authorize}, {@code /oauth/token};</li>
 * <li>Forge: {@code /.well-known/jwks.json}.</li>
 * </ul>
 */
public final class JiraCloudStub implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraCloudStub.class);
    private static final Pattern GATEWAY = Pattern.compile("/ex/jira/([^/]+)(/rest/api/3(/.*)?)");
    private static final String SAMPLE = "/jira-cloud-sample.json";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Tokens tokens;
    private final RateLimits rateLimits;
    private final AtlassianHosts hosts;

    private JiraCloudStub(int port, Store store, Tokens tokens, long tokenTtl) throws IOException {
        this.store = store;
        this.tokens = tokens;
        this.rateLimits = new RateLimits(store.rateLimits);
        this.hosts = new AtlassianHosts(store, tokens, tokenTtl);
        this.server = HttpServer.create(new InetSocketAddress(port), 64);
        this.executor = Executors.newFixedThreadPool(16);
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
    }

    /**
     * Starts a server.
     *
     * @param port the port, 0 for any free one
     * @param data the data file, or null for the sample shipped with this stand-in
     * @param keyFile the signing key file (made when missing), shared with {@link ForgeTokens}
     * @param tokenTtl the lifetime of the access tokens it issues, in seconds
     */
    public static JiraCloudStub start(int port, Path data, Path keyFile, long tokenTtl) throws IOException {
        Store store;
        try (InputStream in = data == null ? JiraCloudStub.class.getResourceAsStream(SAMPLE) : Files.newInputStream(data)) {
            store = Store.load(in);
        }
        return new JiraCloudStub(port, store, new Tokens(keyFile), tokenTtl);
    }

    /** The root URL of the server, e.g. http://localhost:8090. */
    public URI baseUri() {
        return URI.create("http://localhost:" + server.getAddress().getPort());
    }

    public String cloudId() {
        return store.cloudId;
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void exchange(HttpExchange exchange) {
        Call call = null;
        try {
            call = new Call(exchange);
            dispatch(call);
        } catch (HttpError e) {
            e.headers.forEach(exchange.getResponseHeaders()::set);
            try {
                call.sendJson(e.status, e.body);
            } catch (IOException ioe) {
                LOGGER.debug("Could not answer {}", exchange.getRequestURI(), ioe);
            }
        } catch (RuntimeException | IOException e) {
            LOGGER.error("Failed on {} {}", exchange.getRequestMethod(), exchange.getRequestURI(), e);
            try {
                if (call != null && call.status == 0) {
                    call.sendJson(500, Json.createObjectBuilder()
                            .add("errorMessages", Json.createArrayBuilder().add("Internal server error: " + e))
                            .add("errors", Json.createObjectBuilder()).build());
                }
            } catch (IOException ioe) {
                LOGGER.debug("Could not answer {}", exchange.getRequestURI(), ioe);
            }
        } finally {
            LOGGER.info("{} {} -> {}", exchange.getRequestMethod(), exchange.getRequestURI(), call == null ? "?" : call.status);
            exchange.close();
        }
    }

    private void dispatch(Call call) throws IOException {
        Matcher gateway = GATEWAY.matcher(call.path);
        if (gateway.matches()) {
            if (!gateway.group(1).equals(store.cloudId)) {
                throw HttpError.jira(404, "Site not found: " + gateway.group(1));
            }
            RestApi.handle(store, tokens, rateLimits, call, gateway.group(3) == null ? "" : gateway.group(3), true);
        } else if (call.path.equals("/rest/api/3") || call.path.startsWith("/rest/api/3/")) {
            RestApi.handle(store, tokens, rateLimits, call, call.path.substring("/rest/api/3".length()), false);
        } else if (!hosts.handle(call)) {
            throw HttpError.jira(404, "Nothing is served at " + call.path);
        }
    }

    private static void usage(String problem) {
        System.err.println(problem);
        System.err.println("Usage: JiraCloudStub [--port 8090] [--data <file.json>] [--key <signing-key.json>] [--token-ttl <seconds>]");
        System.exit(2);
    }

    public static void main(String[] args) throws IOException {
        int port = 8090;
        Path data = null;
        Path key = Tokens.DEFAULT_KEY_FILE;
        long tokenTtl = 3600;
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            if (value == null) {
                usage("Option " + args[i] + " needs a value");
            }
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(value);
                case "--data" -> data = Path.of(value);
                case "--key" -> key = Path.of(value);
                case "--token-ttl" -> tokenTtl = Long.parseLong(value);
                default -> usage("Unknown option " + args[i]);
            }
            i++;
        }
        JiraCloudStub stub = start(port, data, key, tokenTtl);
        LOGGER.info("Jira Cloud stand-in on {} (cloudId {}, data {}, signing key {})", stub.baseUri(), stub.cloudId(),
                data == null ? "sample" : data, key);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::close));
    }
}
