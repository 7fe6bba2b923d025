package com.dorlenex.oslc.app.jazz.internal.rm.requests;

import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.PostResource;
import com.dorlenex.oslc.client.requests.ResourceRequest;
import com.dorlenex.oslc.client.requests.ResourceResponse;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.UriBuilder;

import java.io.StringReader;
import java.net.URI;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves a compact URI to its legacy URI. It returns the input unchanged when the path has no
 * "/resources/" or the service gives no answer.
 */
public class GetCorrelatorCompactUri implements ResourceRequest<URI> {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetCorrelatorCompactUri.class);

  private final OslcClient client;
  private final URI compactUri;

  /**
   * Creates a new request which fetches the equivalent legacy URI of a DOORS Next Compact URI thanks to the context
   * correlator service.
   * 
   * @param compactUri
   *          the compact URI of a DOORS Next resource that you want the equivalent legacy URI for
   * @param client
   *          the OSLC client to authenticate requests to the correlator service
   */
  public GetCorrelatorCompactUri(URI compactUri, OslcClient client) {
    this.client = Objects.requireNonNull(client, "client cannot be null");
    this.compactUri = Objects.requireNonNull(compactUri, "compactUri cannot be null");
  }

  @Override
  public URI call() {

    // get base URL of DOORS Next application,
    // typically "https://[host]:[port]/rm/" + "any context path"
    final String path = compactUri.getPath();
    // Only the first "/resources/" counts, and everything before it is taken as the application
    // base. A null path, as in an opaque URI, is treated as no match.
    final int index = path == null ? -1 : path.indexOf("/resources/");
    if (index < 0) {
      LOGGER.warn("Nothing to correlate, {} is not a DOORS Next URI", compactUri);
      return compactUri;
    }

    final URI correlatorUri = UriBuilder
        .fromUri(compactUri)
        .replacePath(path.substring(0, index) + "/correlator")
        .queryParam("mode", "currentToLegacy")
        .build();

    final String compactUriString = compactUri.toString();
    // The request body is a JSON array holding the single compact URI string.
    final JsonArray input = Json
        .createArrayBuilder()
        .add(compactUriString)
        .build();

    LOGGER.debug("Resolving DOORS Next Compact Legacy URI for {} at {}", compactUriString, correlatorUri);
    final ResourceResponse<String> response = new PostResource<>(client, correlatorUri, input, MediaType.APPLICATION_JSON_TYPE, String.class, MediaType.APPLICATION_JSON_TYPE).call();
    
    final JsonObject json;
    // A body that cannot be read as a JSON object is rethrown as ClientRuntimeException.
    try (JsonReader reader = Json.createReader(new StringReader(response.getEntity()))) {
      json = reader.readObject();      
    }
    catch (final JsonException e) {
      throw new ClientRuntimeException("Failed to parse DOORS Next correlator service JSON response", e);
    }

    // The reply is keyed by the exact string sent. A missing key or a non-string value yields
    // null.
    final String legacyUriString = json.getString(compactUriString, null);
    if (legacyUriString == null) {
      LOGGER.warn("DOORS Next correlator service did not provide a legacy URI for {}", compactUriString);
      return compactUri;
    }

    // URI.create throws IllegalArgumentException on a malformed value, and it is not caught here.
    final URI legacyUri = URI.create(legacyUriString);
    LOGGER.debug("Legacy URI of {} = {}", compactUri, legacyUri);

    return legacyUri;

  }

}
