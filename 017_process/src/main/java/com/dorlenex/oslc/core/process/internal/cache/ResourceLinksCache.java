/*
 * Keeps, per target resource, the links recorded as added or removed so callers can check them
 * before the change is visible elsewhere. getLinks wraps one resource in a LinksCache view. Each
 * view reads and writes a LinksCacheValue held in the shared Cache, keyed by the resource URI
 * string including its config context. A value holds two maps keyed by property definition and
 * source, flattened into SerializableDirectedLink records. Every read and read-modify-write runs
 * under one static lock.
 */
package com.dorlenex.oslc.core.process.internal.cache;

import com.dorlenex.oslc.client.requests.cache.ResourceCache;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.links.model.DorlenexLinks;
import com.dorlenex.oslc.domain.config.model.OslcConfig;

import java.io.Serializable;
import java.net.URI;
import java.util.AbstractMap.SimpleEntry;
import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.Link;

/**
 * A cache that contains added or removed links.
 */
public class ResourceLinksCache implements ResourceCache<URI> {

  /**
   * Created lazily by the synchronized getInstance, so every caller shares one backing cache.
   */
  private static ResourceLinksCache instance;

  /**
   * Static, so one lock covers all LinksCache views of all resources, including different views of
   * the same key.
   */
  private static final Object CACHE_LOCK = new Object();

  /**
   * Keyed by the full resource URI string, with its context, as produced by LinksCache; invalidate
   * must use the same string form.
   */
  private final Cache<String, LinksCacheValue> cache;

  /**
   * Returns the shared instance of this cache.
   */
  public static synchronized ResourceLinksCache getInstance() {
    if (instance == null) {
      instance = new ResourceLinksCache();
    }
    return instance;
  }

  // private constructor to avoid direct instances of this class
  private ResourceLinksCache() {
    cache = Caches.resourceLinks(ResourceLinksCache.class.getName());
  }

  /**
   * Removes the cached links of the specified resource.
   */
  @Override
  public void invalidate(final URI resource) {
    // Objects.toString gives the same string as the resource.toString() key used by LinksCache; a
    // null resource becomes "null", which matches no key LinksCache creates because its
    // constructor rejects null.
    cache.invalidate(Objects.toString(resource));
  }

  /**
   * Removes all cached links.
   */
  public void invalidateAll() {
    cache.invalidateAll();
  }

  /**
   * Get the cache that manages added and removed links for the specified resource. Only links whose target is this
   * resource URI should be added to the cache.
   * @param resource the resource (with context resource)
   */
  public LinksCache getLinks(URI resource) {
    // A new view is created on each call but holds no link data, so views for the same URI share
    // one cache entry.
    return new LinksCache(resource);
  }

  /**
   * A view bound to one resource: links are checked against the URI without context, but stored
   * under the URI with context, so each config context gets its own entry.
   */
  public class LinksCache {

    private final URI resource;
    private final String configContextResource;

    private LinksCache(URI resource) {
      Objects.requireNonNull(resource);
      // For example, a resource with a config context and the same URI without it pass the same
      // target check but use different cache keys.
      this.resource = OslcConfig.removeContext(resource);
      this.configContextResource = resource.toString();
    }

    private LinksCacheValue getCacheValue() {
      // Creates and stores an empty value on the first access for a key, so getters on an unknown
      // resource return empty results instead of null.
      return cache.get(configContextResource, k -> new LinksCacheValue());
    }

    /**
     * Add a link.
     */
    public void linkAdded(DirectedLink link, Collection<URI> sourceTypes) {
      // Only the target URI is checked, and it is compared without context; the key in
      // LinksCacheValue leaves the target out, which holds only because every stored link has this
      // target.
      if (!resource.equals(link.getTarget().getValue())) {
        throw new IllegalArgumentException("This cache can only contain links with target: " + resource);
      }
      // Holding the lock across get, change and put keeps two concurrent writers from each loading
      // the old value and losing the other's change.
      synchronized (CACHE_LOCK) {
        LinksCacheValue linksCache = getCacheValue();
        linksCache.linkAdded(link, sourceTypes);
        // Writes the changed value back under the same key rather than relying on the in-place
        // change alone.
        cache.put(configContextResource, linksCache);
      }
    }

    /**
     * Add a removed link.
     */
    public void linkRemoved(DirectedLink link, Collection<URI> sourceTypes) {
      if (!resource.equals(link.getTarget().getValue())) {
        throw new IllegalArgumentException("This cache can only contain links with target: " + resource);
      }
      synchronized (CACHE_LOCK) {
        LinksCacheValue linksCache = getCacheValue();
        linksCache.linkRemoved(link, sourceTypes);
        cache.put(configContextResource, linksCache);
      }
    }

    /**
     * Get the collection of added links.
     */
    public Collection<DirectedLink> getAddedLinks() {
      // The lock is also taken for reads because the maps inside the value are plain HashMaps.
      synchronized (CACHE_LOCK) {
        return getCacheValue().getAddedLinks();
      }
    }

    /**
     * Get the collection of removed links.
     */
    public Collection<DirectedLink> getRemovedLinks() {
      synchronized (CACHE_LOCK) {
        return getCacheValue().getRemovedLinks();
      }
    }

    /**
     * Return whether the specified link was added.
     */
    public boolean isAdded(DirectedLink link) {
      synchronized (CACHE_LOCK) {
        return getCacheValue().isAdded(link);
      }
    }

    /**
     * Return whether the specified link was removed.
     */
    public boolean isRemoved(DirectedLink link) {
      synchronized (CACHE_LOCK) {
        return getCacheValue().isRemoved(link);
      }
    }

  }

  /**
   * The value stored per resource: a link sits in at most one of the two maps, since each write to
   * one map removes the key from the other.
   */
  private static class LinksCacheValue implements Serializable {

    private static final long serialVersionUID = 1777994144582149932L;

    /**
     * Both maps are keyed by (property definition, source); a second add of the same key replaces
     * the first record.
     */
    private final HashMap<SimpleEntry<URI, URI>, SerializableDirectedLink> addedLinksCache;
    private final HashMap<SimpleEntry<URI, URI>, SerializableDirectedLink> removedLinksCache;

    private LinksCacheValue() {
      addedLinksCache = new HashMap<>();
      removedLinksCache = new HashMap<>();
    }

    /**
     * See {@link ResourceLinksCache.LinksCache#linkAdded(DirectedLink, Collection)}.
     */
    private void linkAdded(DirectedLink link, Collection<URI> sourceTypes) {
      final SimpleEntry<URI, URI> cacheKey = getKey(link);
      addedLinksCache.put(cacheKey, toSerializableDirectedLink(link, sourceTypes));
      // Example: linkAdded then linkRemoved for the same property and source leaves the link only
      // in removedLinksCache, so isAdded is false and isRemoved is true.
      removedLinksCache.remove(cacheKey);
    }

    /**
     * See {@link ResourceLinksCache.LinksCache#linkRemoved(DirectedLink, Collection)}.
     */
    private void linkRemoved(DirectedLink link, Collection<URI> sourceTypes) {
      final SimpleEntry<URI, URI> cacheKey = getKey(link);
      removedLinksCache.put(cacheKey, toSerializableDirectedLink(link, sourceTypes));
      addedLinksCache.remove(cacheKey);
    }

    /**
     * See {@link ResourceLinksCache.LinksCache#getAddedLinks()}.
     */
    private Collection<DirectedLink> getAddedLinks() {
      // Builds new DirectedLink objects on every call, in HashMap iteration order, so callers get
      // a fresh list they can change without touching the cache.
      return addedLinksCache.values().stream().map(this::toDirectedLink).collect(Collectors.toList());
    }

    /**
     * See {@link ResourceLinksCache.LinksCache#getRemovedLinks()}.
     */
    private Collection<DirectedLink> getRemovedLinks() {
      return removedLinksCache.values().stream().map(this::toDirectedLink).collect(Collectors.toList());
    }

    /**
     * See {@link ResourceLinksCache.LinksCache#isAdded(DirectedLink)}.
     */
    private boolean isAdded(DirectedLink link) {
      final SimpleEntry<URI, URI> cacheKey = getKey(link);
      // A present key always maps to a non-null record, so this is a presence test on the key.
      if (addedLinksCache.get(cacheKey) != null) {
        return true;
      }

      return false;
    }

    /**
     * See {@link ResourceLinksCache.LinksCache#isRemoved(DirectedLink)}.
     */
    private boolean isRemoved(DirectedLink link) {
      final SimpleEntry<URI, URI> cacheKey = getKey(link);
      if (removedLinksCache.get(cacheKey) != null) {
        return true;
      }

      return false;
    }

    /**
     * The target is left out of the key because LinksCache allows only links whose target is its
     * resource.
     */
    private SimpleEntry<URI, URI> getKey(DirectedLink link) {
      return new SimpleEntry<>(link.getPropertyDefinition(), link.getSource());
    }

    private DirectedLink toDirectedLink(SerializableDirectedLink link) {
      DirectedLink result = new DirectedLink();

      result.setSource(link.getSource());
      // The source types are not part of DirectedLink's own setters, so they are restored as an
      // extra property under this name.
      ResourceProperties.setObject(result, DorlenexLinks.qname("http://www.dorlenex.com/ns/process/links#sourceType"),
          link.getSourceTypes());
      result.setPropertyDefinition(link.getPropertyDefinition());
      // A new Link is built from the stored URI and label, so the returned target is not the
      // object passed to linkAdded.
      Link target = new Link(link.getTarget(), link.getTargetLabel());
      result.setTarget(target);

      return result;
    }

    /**
     * Flattens the target Link into its URI and label, so the stored record holds only URIs,
     * strings and the source type collection.
     */
    private SerializableDirectedLink toSerializableDirectedLink(DirectedLink link, Collection<URI> sourceTypes) {
      SerializableDirectedLink result = new SerializableDirectedLink();

      result.setPropertyDefinition(link.getPropertyDefinition());
      result.setSource(link.getSource());
      result.setSourceTypes(sourceTypes);
      result.setTarget(link.getTarget().getValue());
      result.setTargetLabel(link.getTarget().getLabel());

      return result;
    }
  }

  /**
   * Plain record of a link's parts; its setters just assign, so sourceTypes keeps the caller's
   * collection instance.
   */
  private static class SerializableDirectedLink implements Serializable {

    private static final long serialVersionUID = 5286019181789668173L;

    private URI propertyDefinition;
    private URI source;
    private Collection<URI> sourceTypes;
    private URI target;
    private String targetLabel;

    private URI getPropertyDefinition() {
      return propertyDefinition;
    }

    private URI getSource() {
      return source;
    }

    private Collection<URI> getSourceTypes() {
      return sourceTypes;
    }

    private URI getTarget() {
      return target;
    }

    private String getTargetLabel() {
      return targetLabel;
    }

    private void setPropertyDefinition(URI value) {
      propertyDefinition = value;
    }

    private void setSource(URI value) {
      source = value;
    }

    private void setSourceTypes(Collection<URI> value) {
      sourceTypes = value;
    }

    private void setTarget(URI value) {
      target = value;
    }

    private void setTargetLabel(String value) {
      targetLabel = value;
    }

  }
}
