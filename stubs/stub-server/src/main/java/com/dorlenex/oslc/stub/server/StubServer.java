/*
 * Shared plumbing of the stand-ins (ELM, Jira Data Center, Polarion): the HTTP server a stand-in answers on, and its start from the command line.
 */
package com.dorlenex.oslc.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A stand-in's HTTP server: every request, read once, goes to {@link #route(Http)}; a request whose handling fails
 * with a runtime exception is answered by {@link #fail(Http, RuntimeException)}.
 */
public abstract class StubServer implements AutoCloseable {

    /** Starts a stand-in on a port from a data file. */
    @FunctionalInterface
    public interface Starter {
        StubServer start(int port, Path dataFile) throws IOException;
    }

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private HttpServer server;
    private ExecutorService executor;

    /**
     * Starts answering; a stand-in calls this at the end of its constructor, once its state is set.
     *
     * @param port The port to listen to, {@code 0} for any free port.
     */
    protected final void listen(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress(port), 0);
        this.executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL of this server on the loop-back interface. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Answers one request. */
    protected abstract void route(Http http) throws IOException;

    /** Answers a request whose handling failed. */
    protected void fail(Http http, RuntimeException e) throws IOException {
        http.send(500, "text/plain", e.toString());
    }

    private void handle(HttpExchange exchange) {
        try (exchange) {
            Http http = new Http(exchange);
            try {
                logger.debug("{} {}", http.method, http.url());
                route(http);
            } catch (RuntimeException e) {
                logger.error("Failed to answer {} {}", http.method, http.path, e);
                fail(http, e);
            }
        } catch (IOException e) {
            logger.warn("Exchange failed", e);
        }
    }

    /**
     * Starts a stand-in from its command line, {@code --port PORT --data FILE}, and logs where it listens.
     *
     * @param product The product the stand-in stands in for, as the log names it.
     */
    protected static void launch(String[] args, int defaultPort, String product, Starter starter) throws IOException {
        int port = defaultPort;
        Path data = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--data" -> data = Path.of(args[++i]);
                default -> {
                    System.err.println("Usage: --port PORT --data FILE");
                    System.exit(2);
                }
            }
        }
        if (data == null) {
            System.err.println("Usage: --port PORT --data FILE");
            System.exit(2);
        }
        StubServer stub = starter.start(port, data);
        stub.logger.info("{} stand-in listening on {} (data {})", product, stub.baseUrl(), data);
    }
}
