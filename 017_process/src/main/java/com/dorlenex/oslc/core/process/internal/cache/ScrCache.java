/*
 * Finds and caches, for a root services URI, the query URI of the link index named by the server's
 * SCR document. getLinkIndexQueryURI asks the shared Cache, which calls LinkIndexQueryUriLoader on
 * a miss. The loader derives the SCR URI from the root services path and fetches it without
 * authentication. It then reads the service of the first resource typed as a link provider and
 * adds "/query". A missing SCR, an authentication challenge or no link provider all give
 * Optional.empty() as the cached value.
 */
package com.dorlenex.oslc.core.process.internal.cache;

import com.dorlenex.oslc.client.ClientAuthenticationException;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.requests.cache.ResourceCache;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.process.internal.requests.GetResourceModel;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Property;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;
import com.dorlenex.oslc.core.util.Uris;

import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Iterator;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple cache to retrieve the link index query URI from the SCR of a root services URI.
 */
public class ScrCache implements ResourceCache<URI> {

  /**
   * Loader passed to the cache; it always returns an Optional, never null, so a failed lookup is
   * still a value.
   */
  static class LinkIndexQueryUriLoader implements Function<URI, Optional<URI>> {

    /**
     * Used as the rdf:type object that marks the link provider resource.
     */
    private static final String JFS_LINK_PROVIDER_PROPERTY = "http://jazz.net/xmlns/foundation/1.0/LinkProvider";

    @Override
    public Optional<URI> apply(URI rootServices) {
      return getLinkIndexQueryURI(rootServices);
    }

    private Optional<URI> getLinkIndexQueryURI(URI rootServices) {

      URI scrURI = getScrURI(rootServices);

      // An unauthenticated client is used, so a server that challenges for credentials yields an
      // empty result below.
      OslcClient client = OslcClients.unauthenticated().create();
      Model jenaModel = null;
      try {
        jenaModel = new GetResourceModel(client, scrURI).call().getEntity();
      } catch (ClientWebException e) {
        // Only 404 counts as "no SCR"; every other HTTP error is rethrown to the caller of the
        // cache.
        if (e.getResponse().getStatusCode() == Response.Status.NOT_FOUND.getStatusCode()) {
          LOGGER.debug("Failed to get SCR at: {}", scrURI, e);
          return Optional.empty();
        }

        throw e;

      } catch (ClientAuthenticationException e) {
        LOGGER.debug("Authentication challenge, SCR not accessible at: {}", scrURI, e);
        return Optional.empty();
      }

      Resource linkProviderResource = jenaModel.getResource(JFS_LINK_PROVIDER_PROPERTY);
      if (linkProviderResource != null) {
        Property rdfTypeProperty = jenaModel.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
        // Only the first statement is read, so if several resources are typed as link providers,
        // just one of them is used.
        Iterator<Statement> linkProviders = jenaModel.listStatements(null, rdfTypeProperty, linkProviderResource);
        if (linkProviders.hasNext()) {
          Statement linkProviderStmt = linkProviders.next();
          Property serviceProperty = jenaModel
              .createProperty("http://jazz.net/xmlns/prod/jazz/discovery/1.0/service");
          // The service is read from the subject of that type statement; with no such property,
          // control falls through to the empty result.
          Statement jdService = linkProviderStmt.getSubject().getProperty(serviceProperty);

          if (jdService != null) {
            // Builds the query URI from the service URI with "/query" added via Uris.builder.
            return Optional.of(Uris.builder(URI.create(jdService.getResource().getURI())).path("/query").build());
          }
        }
      }

      LOGGER.debug("SCR does not provide a {} property: {}", JFS_LINK_PROVIDER_PROPERTY, scrURI);
      return Optional.empty();
    }

    private URI getScrURI(URI rootServices) {
      String path = rootServices.getPath();
      if (path.endsWith("/")) {
        path = path.substring(0, path.length() - 1);
      }
      // Example: "/ccm/rootservices" has its last segment replaced to give "/ccm/scr";
      // "/ccm/rootservices/" gives the same after the trailing slash is trimmed.
      path = path.substring(0, path.lastIndexOf('/')) + "/scr";

      // replacePath changes only the path, keeping the scheme, host and port of the root services
      // URI.
      return Uris.builder(rootServices).replacePath(path).build();
    }
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(ScrCache.class);

  private static ScrCache instance;

  /**
   * Keyed by the root services URI exactly as passed, so URIs differing only in a trailing slash
   * use separate entries.
   */
  private final Cache<URI, Optional<URI>> linkIndexQueryCache;

  private final LinkIndexQueryUriLoader cacheLoader;

  /**
   * Returns the shared instance of this cache.
   */
  public static synchronized ScrCache getInstance() {
    if (instance == null) {
      instance = new ScrCache();
    }
    return instance;
  }

  // private constructor to avoid direct instances of this class
  private ScrCache() {
    this.linkIndexQueryCache = Caches.scrLinkQuery();
    this.cacheLoader = new LinkIndexQueryUriLoader();
  }

  @Override
  public void invalidate(URI resource) {
    linkIndexQueryCache.invalidate(resource);
  }

  public void invalidateAll() {
    linkIndexQueryCache.invalidateAll();
  }

  /**
   * Retrieves the link index query URI for the specified root services. If no such link index query URI can be found
   * this will hold {@code Optional#empty()}.
   */
  public Optional<URI> getLinkIndexQueryURI(URI rootServices) {
    return linkIndexQueryCache.get(rootServices, cacheLoader);
  }

}
