/*
 * Registers a new provisional OAuth consumer from a JSON request body and answers with its
 * generated key. The body must hold a string "secret"; the optional "name" and boolean "trusted"
 * fill the consumer's name, falling back to the caller's host, and its trust flag. The consumer is
 * stored as provisional and an audit event is recorded. The reply is {"key": ...} with caching
 * disabled. Malformed JSON or a missing secret gives 400, and store or runtime failures give 503.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.internal.nls.AuditEvents;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.IOException;
import java.net.InetAddress;
import java.util.UUID;
import java.util.concurrent.Callable;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;

public class GenerateProvisionalConsumer implements Callable<Response> {

    private final HttpServletRequest httpRequest;

    public GenerateProvisionalConsumer(HttpServletRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    @Override
    public Response call() throws IOException {
        // The reader is closed by try-with-resources; a body that is not a JSON object makes
        // readObject throw JsonException, which yields 400.
        try (JsonReader reader = Json.createReader(httpRequest.getInputStream())) {
            JsonObject request = reader.readObject();
            // The key is a random UUID, so the caller supplies only the secret.
            String key = UUID.randomUUID().toString();
            // getString with a default returns null both when "secret" is absent and when it is
            // not a string, and both cases are reported as 400.
            String secret = request.getString("secret", null);
            if (secret == null) {
                throw new JsonException("Missing or invalid secret");
            }
            LyoOAuthConsumer consumer = new LyoOAuthConsumer(key, secret);
            consumer.setName(getConsumerName(request));
            // While this flag is set, AuthorizeAccess.validateAuthorizationConsumer rejects
            // request tokens of this consumer.
            consumer.setProvisional(true);
            consumer.setTrusted(isTrusted(request));
            OAuthConfiguration.getInstance().getConsumerStore().addConsumer(consumer);
            // The audit event is stored only after addConsumer succeeds; a store failure skips it
            // and yields 503.
            AuditStore.getInstance().store(AuditEvents.provisionalConsumerCreated(consumer));

            JsonObject body = Json.createObjectBuilder().add("key", key).build();
            return Response.ok(body.toString()).header("Cache-Control", "no-cache").build();
        } catch (WebApplicationException e) {
            // bubble up web application errors
            throw e;
        } catch (JsonException e) {
            return OAuthUtils.respondWithPlainTextError(Response.Status.BAD_REQUEST, "An error occurred while creating a provisional consumer key", e);
        } catch (ConsumerStoreException | RuntimeException e) {
            return OAuthUtils.respondWithPlainTextError(Response.Status.SERVICE_UNAVAILABLE, "An error occurred while creating a provisional consumer key", e);
        }
    }

    private String getConsumerName(JsonObject request) {
        String name = request.getString("name", null);
        // A missing, empty or whitespace-only name is replaced by the caller's host name.
        if ((name == null) || name.trim().equals("")) {
            name = getRemoteHost();
        }
        return name;
    }

    private String getRemoteHost() {
        try {
            // Reverse-resolves the remote host to its canonical name; on any failure the raw
            // remote host string is used.
            return InetAddress.getByName(httpRequest.getRemoteHost()).getCanonicalHostName();
        } catch (Exception e) {
            return httpRequest.getRemoteHost();
        }
    }

    private boolean isTrusted(JsonObject request) {
        // Defaults to false when "trusted" is absent or not a JSON boolean.
        return request.getBoolean("trusted", false);
    }
}
