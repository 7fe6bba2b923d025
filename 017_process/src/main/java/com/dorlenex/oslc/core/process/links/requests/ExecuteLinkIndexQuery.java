package com.dorlenex.oslc.core.process.links.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.AbstractResourceRequest;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.process.internal.cache.ScrCache;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.links.model.LinkIndexQuery;
import com.dorlenex.oslc.core.process.links.model.LinkIndexQueryResult;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.ws.rs.core.MediaType;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.SneakyThrows;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * {@code AbstractResourceRequest} implementation that executes a link index query.
 * </p>
 * <p>
 * This command posts the link index query as JSON to the LinkIndexQuery URL of a "Service Context Root"
 * resource defining a "LinkProvider" property.
 * </p>
 * <p>
 * An instance of this class is typically created from the {@link #create(OslcClient, LinkIndexQuery)}
 * method.
 * </p>
 * <p>
 * The response entity holds the {@code DirectedLink}s returned by the link index query.
 * </p>
 */
public class ExecuteLinkIndexQuery extends AbstractResourceRequest<ResourceResponse<Collection<DirectedLink>>> {

  private static final Logger LOGGER = LoggerFactory.getLogger(ExecuteLinkIndexQuery.class);
  private static final String LOG_PREFIX = "link index";

  /*
   * Constants for JSON (de)serialization
   */
  private static final String LINKS = "links";
  /**
   * Request keys are the plural targetURLs and linkTypes plus gcURL; each entry of the response
   * "links" array uses the singular sourceURL, linkType and targetURL.
   */
  private static final String SOURCE_URL = "sourceURL";
  private static final String LINK_TYPE = "linkType";
  private static final String LINK_TYPES = "linkTypes";
  private static final String TARGET_URL = "targetURL";
  private static final String TARGET_URLS = "targetURLs";
  private static final String GC_URL = "gcURL";

  private final LinkIndexQuery linkIndexQuery;

  /**
   * Create a new request to execute a link index query.
   *
   * @param client
   *          The client to execute this request.
   * @param uri
   *          The SCR's LinkIndexQuery URL to execute link index query
   * @param linkIndexQuery
   *          The link index query input
   */
  public ExecuteLinkIndexQuery(OslcClient client, final URI uri, final LinkIndexQuery linkIndexQuery) {
    super(client, uri);

    // Check input
    if (linkIndexQuery == null) {
      throw new IllegalArgumentException("linkIndexQuery must not be null");
    }
    if (linkIndexQuery.getTargetURLs() == null || linkIndexQuery.getTargetURLs().isEmpty()) {
      throw new IllegalArgumentException("targetURLs must not be empty");
    }
    if (linkIndexQuery.getLinkTypes() == null || linkIndexQuery.getLinkTypes().isEmpty()) {
      throw new IllegalArgumentException("linkTypes must not be empty");
    }
    if (linkIndexQuery.getGcURL() == null) {
      throw new IllegalArgumentException("gcURL must not be null");
    }

    this.linkIndexQuery = linkIndexQuery;
  }

  /**
   * Posts the query as a JSON body and asks for JSON back, which createResponse parses.
   */
  protected ClientResponse call(OslcResource resource) {
    final JsonObject entity = toJson(this.linkIndexQuery);

    resource.contentType(MediaType.APPLICATION_JSON_TYPE);
    resource.accept(MediaType.APPLICATION_JSON_TYPE);

    // execute request
    LOGGER.debug("[{}] Querying {} for {} links targeting {} in {}", LOG_PREFIX, getUri(),
        this.linkIndexQuery.getLinkTypes(), this.linkIndexQuery.getTargetURLs(), this.linkIndexQuery.getGcURL());
    return resource.post(entity);
  }

  @Override
  @SneakyThrows
  protected ResourceResponse<Collection<DirectedLink>> createResponse(OslcResource resource, ClientResponse response) {
    // read result
    final List<DirectedLink> result = new ArrayList<>();
    // Read once so the per-link text is only built when trace logging is on.
    final boolean traceEnabled = LOGGER.isTraceEnabled();
    final StringBuilder trace = new StringBuilder();
    // Stream and reader are both closed by try-with-resources. A malformed body's JsonException is
    // rethrown as ClientRuntimeException, and @SneakyThrows lets checked exceptions escape
    // undeclared.
    try (InputStream content = response.getEntity(InputStream.class);
        JsonReader reader = Json.createReader(content)) {
      final JsonObject jsonObject = reader.readObject();
      final JsonArray links = jsonObject.getJsonArray(LINKS);
      for (int i = 0; i < links.size(); i++) {
        final JsonObject link = links.getJsonObject(i);
        final String source = link.getString(SOURCE_URL);
        final String linkType = link.getString(LINK_TYPE);
        final String target = link.getString(TARGET_URL);
        // DirectedLink takes the link type first, then source, then the target wrapped in an
        // unlabeled Link.
        result.add(new DirectedLink(URI.create(linkType), URI.create(source), new Link(URI.create(target))));
        if (traceEnabled) {
          trace.append("\n  ").append(source).append(" -[").append(linkType).append("]-> ").append(target); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
      }
    } catch (JsonException e) {
      throw new ClientRuntimeException(e);
    }
    LOGGER.debug("[{}] Query responded {} links targeting {} in {}", LOG_PREFIX, result.size(),
        this.linkIndexQuery.getTargetURLs(), this.linkIndexQuery.getGcURL());
    if (traceEnabled) {
      LOGGER.trace("[{}] Query response: {}", LOG_PREFIX, trace);
    }
    // The entity is the LinkIndexQueryResult's links, not the raw parsed list. When that result
    // reports cache enhancement, the response is flagged as partial.
    final LinkIndexQueryResult linkIndexQueryResult = new LinkIndexQueryResult(this.linkIndexQuery, result);
    if (linkIndexQueryResult.isEnhancedByCache()) {
      addPartialResultHeader(response);
    }
    return ResourceResponse.Factory.create(linkIndexQueryResult.getLinks(), response);
  }

  /**
   * Create an {@link ExecuteLinkIndexQuery} instance if there is any service's "Service Context Root"
   * resource defining a "LinkProvider" property for the root services of the specified
   * {@link LinkIndexQuery}.
   *
   * @param client
   *          The client to execute this request.
   * @param linkIndexQuery
   *          The link index query input, must not be {@code null}
   * @return Optional ExecuteLinkIndexQuery
   */
  public static Optional<ExecuteLinkIndexQuery> create(OslcClient client, final LinkIndexQuery linkIndexQuery) {
    // Check input
    if (linkIndexQuery == null) {
      throw new IllegalArgumentException("linkIndexQuery must not be null");
    }
    if (linkIndexQuery.getRootServices() == null) {
      throw new IllegalArgumentException("linkIndexQuery's rootServices property must not be null");
    }

    ExecuteLinkIndexQuery instance = null;

    // Empty when no SCR with a LinkProvider is known for these root services; create then returns
    // an empty Optional and no query is sent.
    Optional<URI> linkIndexQueryURI = ScrCache.getInstance().getLinkIndexQueryURI(linkIndexQuery.getRootServices().getValue());
    if (linkIndexQueryURI.isPresent()) {
      instance = new ExecuteLinkIndexQuery(client, linkIndexQueryURI.get(), linkIndexQuery);
    } else {
      LOGGER.debug("[{}] No SCR with a LinkProvider property found for root services {}, no link index query to execute",
          LOG_PREFIX, linkIndexQuery.getRootServices().getValue());
    }

    // instance stays null on the not-found branch, which ofNullable turns into Optional.empty().
    return Optional.ofNullable(instance);
  }

  /**
   * Create a JsonObject entity from the specified {@link LinkIndexQuery} object
   *
   * @param linkIndexQuery
   *          The link index query input
   * @return JsonObject
   */
  private JsonObject toJson(LinkIndexQuery linkIndexQuery) {
    // Example: two targets t1, t2, one type l and configuration g give
    // {"targetURLs":["t1","t2"],"linkTypes":["l"],"gcURL":"g"}.
    final JsonObjectBuilder builder = Json.createObjectBuilder();
    // targetURLs
    final Collection<URI> targetURLs = linkIndexQuery.getTargetURLs();
    if (targetURLs != null) {
      final JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
      for (final URI targetURL : targetURLs) {
        arrayBuilder.add(targetURL.toString());
      }
      builder.add(TARGET_URLS, arrayBuilder);
    }
    // linkTypes
    final Collection<URI> linkTypes = linkIndexQuery.getLinkTypes();
    if (linkTypes != null) {
      final JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
      for (final URI linkType : linkTypes) {
        arrayBuilder.add(linkType.toString());
      }
      builder.add(LINK_TYPES, arrayBuilder);
    }
    // gcURL
    final URI gcURL = linkIndexQuery.getGcURL();
    if (gcURL != null) {
      builder.add(GC_URL, gcURL.toString());
    }
    return builder.build();
  }

  private void addPartialResultHeader(ClientResponse response) {
    // Added only when absent, so a value already on the response is kept and never duplicated.
    if (!response.getHeaders().containsKey("X-com-dorlenex-partial-result")) {
      response.getHeaders().add("X-com-dorlenex-partial-result", Boolean.TRUE.toString());
    }
  }

}
