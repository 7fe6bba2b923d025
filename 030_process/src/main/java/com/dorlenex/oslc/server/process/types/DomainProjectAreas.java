/*
 * Keeps a cache from each domain's namespace URI string to the IDs of project areas whose ALM
 * containers map artifact types onto that domain's resource types, and serves it through get. A
 * missing domain entry is computed lazily: ArtifactTypeMapper gives the containers of each domain
 * resource type, and the store's container defaults provider gives their project areas. accept and
 * invalidate add or remove a single project area by replacing sets with edited copies, and
 * invalidateAll drops everything. A mapper listener registered at class load evicts and rebuilds
 * the domains touched by a resource type change. Every cache write is made while holding the CACHE
 * monitor.
 */
package com.dorlenex.oslc.server.process.types;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeContainer;
import com.dorlenex.solstice.core.util.NLS;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.AbstractReifiedResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainProjectAreas {

	private static final Logger LOGGER = LoggerFactory.getLogger(DomainProjectAreas.class);
	/**
	 * Values act as snapshots: this class replaces a set with an edited copy instead of changing
	 * it, so sets already returned by get are not altered afterwards by this class.
	 */
	private static final Cache<String, Set<String>> CACHE = Caches.domainProjectAreas(DomainProjectAreas.class.getName());

	static {
		// Runs after LOGGER and CACHE are assigned, because static initializers execute in textual
		// order, so a mapping change notification cannot find CACHE null.
		ArtifactTypeMapper.onResourceTypeChange(DomainProjectAreas::onResourceTypeMappingChange);
	}

	public static Map<Domain, Set<String>> get() {
		ArtifactTypeMappingStore.getInstance(); // initialize mapper change listener
		// Only domains with no entry are computed; an entry holding an empty set counts as present
		// and is not recomputed.
		refreshCacheIfRequired(Domain.supportedValues());
		// Empty sets are dropped, so a domain with no project areas is absent from the result
		// rather than mapped to an empty set; each key is turned back into a Domain from its URI
		// string.
		return CACHE.asMap().entrySet().stream()
				.filter(entry -> !entry.getValue().isEmpty())
				.collect(Collectors.toMap(entry -> Domain.valueOf(URI.create(entry.getKey())), Map.Entry::getValue));
	}

	public static Set<String> get(Domain domain) {
		Objects.requireNonNull(domain, "domain cannot be null");
		// Goes through get() so that a missing entry is computed first; an unmapped or empty
		// domain yields the immutable empty set.
		return get().getOrDefault(domain, Collections.emptySet());
	}

	public static void accept(String projectAreaId) {
		Objects.requireNonNull(projectAreaId, "projectAreaId cannot be null");
		try {
			var provider = ArtifactTypeMappingStore.getInstance().getContainerDefaultsProvider();
			Optional<ArtifactTypeContainer> container = provider.getProjectAreaContainer(projectAreaId);
			if (container.isEmpty()) {
				LOGGER.warn("No container found for project area {}, domain cache not updated", projectAreaId);
				return;
			}
			// These namespace strings are used directly as cache keys, so they hit an existing
			// entry only when they equal the domain URI string written by refreshCacheDomain.
			Set<String> containerDomains = ArtifactTypeMapper.getMappedResourceTypes(container.get().getIdentifier())
					.stream()
					.map(AbstractReifiedResource::getValue)
					.filter(Objects::nonNull)
					.map(DomainProjectAreas::getNamespace)
					.filter(Objects::nonNull)
					.collect(Collectors.toSet());
			List<String> domainsToRefresh = new ArrayList<>(); // for cache misses
			// A cached domain gets an edited copy with the project area added; an absent domain is
			// only recorded here and computed afterwards by a full lookup.
			synchronized (CACHE) {
				for (String domainKey : containerDomains) {
					Set<String> cached = CACHE.getIfPresent(domainKey);
					if (cached == null) {
						domainsToRefresh.add(domainKey);
					} else {
						Set<String> updated = new HashSet<>(cached);
						updated.add(projectAreaId);
						CACHE.put(domainKey, updated);
					}
				}
			}
			if (!domainsToRefresh.isEmpty()) {
				// The refresh takes the CACHE lock again and fills only the keys that are still
				// absent at that point.
				refreshMissingProjectAreaDomains(domainsToRefresh);
			}
		} catch (IllegalArgumentException | ArtifactTypeMappingStoreException | LinkingTypesStoreException e) {
			// Failures of these kinds are logged and not propagated to the caller of accept.
			LOGGER.error("Failed to map project area {} to domain cache", projectAreaId, e);
		}
	}

	/**
	 * Converts namespace strings back to Domain values and skips any that do not parse or name no
	 * known domain. Example: for ["bad"] nothing converts, so every supported domain is checked
	 * instead, which still computes only those without an entry.
	 */
	private static void refreshMissingProjectAreaDomains(List<String> projectAreaDomains) {
		List<Domain> domains = new ArrayList<>(projectAreaDomains.size());
		for (String domainToRefresh: projectAreaDomains) {
			try {
				domains.add(Domain.valueOf(new URI(domainToRefresh)));
			} catch (URISyntaxException | IllegalArgumentException e) {
				LOGGER.warn("Invalid/unknown domain URI to refresh {}", domainToRefresh);
			}
		}
		if (domains.isEmpty()) {
			// all mapped domains invalid, full refresh
			refreshCacheIfRequired(Domain.supportedValues());
		} else {
			refreshCacheIfRequired(domains);
		}
	}

	public static void invalidate(String projectAreaId) {
		Objects.requireNonNull(projectAreaId, "projectAreaId cannot be null");
		synchronized (CACHE){
			// A project area removed from its last domain leaves an empty set cached; that entry
			// counts as present, so it is not recomputed until invalidateAll or a mapping change
			// evicts it.
			CACHE.asMap().forEach((domainKey, projectAreas) -> {
				if (projectAreas.contains(projectAreaId)) {
					Set<String> updated = new HashSet<>(projectAreas);
					updated.remove(projectAreaId);
					CACHE.put(domainKey, updated);
				}
			});
		}
	}

	public static void invalidateAll() {
		synchronized (CACHE) {
			// After this, the next get recomputes every supported domain from the store.
			CACHE.invalidateAll();
		}
	}

	private static void refreshCacheIfRequired(Collection<Domain> domains) {
		synchronized (CACHE) {
			// Shared across the domains refreshed in this call, so a container that several
			// domains map to is fetched from the store once. Example: domains D1 and D2 both map
			// to container C; D1 resolves C and records it, and D2 reuses that record.
			Map<String, Set<String>> containerProjectAreasCache = new HashMap<>();
			domains.stream()
					.filter(domain -> CACHE.getIfPresent(domain.getURI().toString()) == null)
					.forEach(domain -> refreshCacheDomain(domain, containerProjectAreasCache));
		}
	}

	private static void refreshCacheDomain(Domain domain, Map<String, Set<String>> containerProjectAreasCache) {
		LOGGER.debug("refreshing project areas for domain {}", domain);
		Set<String> projectAreas = getDomainProjectAreas(domain, containerProjectAreasCache);
		LOGGER.debug("{} project areas refreshed", projectAreas);
		// An empty set is cached too, which marks the domain as computed.
		CACHE.put(domain.getURI().toString(), projectAreas);
	}

	/**
	 * Collects the containers mapped to the domain resource types, then resolves their project areas,
	 * reusing the containers already resolved in the given cache.
	 */
	private static Set<String> getDomainProjectAreas(Domain domain, Map<String, Set<String>> containerProjectAreasCache) {
		try {
			Set<String> domainContainers = new HashSet<>();
			for (URI resourceType : getDomainResourceTypes(domain)) {
				domainContainers.addAll(ArtifactTypeMapper.getResourceTypeMappings(resourceType, Collections.emptySet()).keySet());
			}

			// No container maps any of the domain's types, so the empty set is returned and
			// cached.
			if (domainContainers.isEmpty()) {
				return domainContainers;
			}

			Set<String> projectAreas = new HashSet<>();
			// skip containers already calculated
			Iterator<String> containerIds = domainContainers.iterator();
			// Containers resolved for an earlier domain in the same refresh contribute their
			// project areas and are removed, so only the remaining ones reach the store.
			while (containerIds.hasNext()) {
				Set<String> containerProjectAreas = containerProjectAreasCache.get(containerIds.next());
				if (containerProjectAreas != null) {
					projectAreas.addAll(containerProjectAreas);
					containerIds.remove();
				}
			}

			if (!domainContainers.isEmpty()) {
				// If the store fails, getContainerProjectAreas returns null. The domain is then
				// not cached.
				Map<String, Set<String>> resolvedContainers = getContainerProjectAreas(domainContainers);
				if (resolvedContainers == null) {
					String message = NLS.bind(Messages.getInstance().DomainProjectAreas_UNAVAILABLE_PROJECT_AREAS, new Object[] { domain });
					OslcError error = OslcErrors.serverError(Errors.DomainProjectAreas_UNAVAILABLE_PROJECT_AREAS, message).build();
					throw OslcResponses.of(error, LOGGER).buildException();
				}
				// Containers missing from the store's answer are not recorded, so a later domain
				// in the same refresh asks for them again.
				resolvedContainers.forEach((container, resolvedProjectAreas) -> {
					containerProjectAreasCache.put(container, resolvedProjectAreas);
					projectAreas.addAll(resolvedProjectAreas);
				});
			}
			return projectAreas;
		} catch (IllegalArgumentException | ArtifactTypeMappingStoreException | LinkingTypesStoreException e) {
			// Store and argument failures become an OSLC server error that carries the cause, so
			// refreshCacheDomain stores nothing and the domain stays absent.
			String message = NLS.bind(Messages.getInstance().DomainProjectAreas_UNAVAILABLE_PROJECT_AREAS, new Object[] { domain });
			OslcError error = OslcErrors.serverError(Errors.DomainProjectAreas_UNAVAILABLE_PROJECT_AREAS, message)
					.cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	private static Set<URI> getDomainResourceTypes(Domain domain) {
		return ResourceType.forDomain(domain).stream()
				.map(ResourceType::getURI)
				.collect(Collectors.toSet());
	}

	/**
	 * @return mapping of containers and their project areas, or null if the store fails
	 */
	private static Map<String, Set<String>> getContainerProjectAreas(Set<String> containerIds) {
		ArtifactTypeMappingStore.ContainerDefaultsProvider provider = ArtifactTypeMappingStore.getInstance().getContainerDefaultsProvider();
		try {
			// Reduces each container's ProjectArea objects to their identifiers.
			return provider.getContainersProjectAreas(containerIds).entrySet().stream()
					.collect(Collectors.toMap(
							Map.Entry::getKey,
							containerProjectAreas -> containerProjectAreas.getValue().stream()
									.map(ProjectArea::getIdentifier)
									.collect(Collectors.toSet())));
		} catch (ArtifactTypeMappingStoreException e) {
			LOGGER.error("Failed to resolve project areas of containers {}", containerIds, e);
			return null;
		}
	}

	private static void onResourceTypeMappingChange(ResourceTypeChange resourceTypeChange) {
		// invalidate cache if the last previous or first current type is relative to a registered domain
		if (!resourceTypeChange.isLastPreviousTypeDomain() && !resourceTypeChange.isFirstCurrentTypeDomain()) {
			return;
		}

		// Evicts the namespace of the previous type, the current type or both, then computes every
		// missing supported domain while still holding the lock, so a later get finds them already
		// computed.
		synchronized (CACHE) {
			if (resourceTypeChange.isLastPreviousTypeDomain()) {
				resourceTypeChange.getPreviousType()
						.map(DomainProjectAreas::getNamespace)
						.ifPresent(CACHE::invalidate);
			}

			if (resourceTypeChange.isFirstCurrentTypeDomain()) {
				resourceTypeChange.getCurrentType()
						.map(DomainProjectAreas::getNamespace)
						.ifPresent(CACHE::invalidate);
			}
			refreshCacheIfRequired(Domain.supportedValues());
		}
	}

	private static String getNamespace(URI changedResourceType) {
		// The namespace part of the type URI, parsed as a qualified name, serves as the cache key
		// for the domain.
		return Namespace.parseQName(changedResourceType.toString()).getNamespaceURI();
	}

	private DomainProjectAreas() {
		// hidden
	}
}
