package com.dorlenex.oslc.server.process.internal.types;

import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMappings;
import com.dorlenex.oslc.server.util.Locales;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.lyo.oslc4j.core.model.Link;

/**
 * Filter {@link ArtifactTypeMapping}s based on Domains filter parameter.
 */
public class FilterArtifactTypeMappings implements Callable<ArtifactTypeMappings> {

    private final Collection<ArtifactTypeMapping> mappings;
    private final Collection<String> domainFilters;

    /**
     * Creates a new instance to filter the given ArtifactTypeMappings {@link Collection} based on Domains filter parameters.
     * @param mappings Collection of ArtifactTypeMapping to be filtered
     * @param domains Filter by Domains URI
     */
    public FilterArtifactTypeMappings(Collection<ArtifactTypeMapping> mappings, List<String> domains) {
        // This is a private copy, because call() removes entries. The caller's collection is left
        // unchanged, and a null collection fails at construction.
        this.mappings = new ArrayList<>(Objects.requireNonNull(mappings, "mappings cannot be null"));
        // The list is kept as given, not copied. It must not be null, since call() reads it.
        this.domainFilters = domains;
    }

    /**
     * Creates a new instance to filter the given ArtifactTypeMappings {@link Collection} based on Domains filter parameters.
     * @param mappings Collection of ArtifactTypeMapping to be filtered
     * @param domains Filter by Domains URI.<br/>
     * For instance, http://open-services.net/ns/cm.
     */
    public FilterArtifactTypeMappings(Collection<ArtifactTypeMapping> mappings, String... domains) {
        // Null or no varargs become an empty list, which means no filtering at all.
        this(mappings, (domains != null && domains.length != 0) ? Arrays.asList(domains) : Collections.emptyList());
    }

    /**
     * The {@link ArtifactTypeMappings} is filtered based on a given Domain.<br>
     * A ArtifactTypeMapping {@link Link} possess a URI. <br/>
     * From this URI, we can deduce its domain. <br/>
     * Comparison is made between this value and a domainFilter from the collection of domains that we specified.
     * @param resourceType of the {@link ArtifactTypeMapping}
     * @return True if the {@link ArtifactTypeMapping} domain doesn't match any filter of the collection of domains that we specified
     */
    private boolean notMatchingDomains(Link resourceType) {
        String resourceTypeDomain = (resourceType != null && resourceType.getValue() != null) ? resourceType.getValue().toString() : null;
        // The rdf:nil filter also keeps mappings that have no resource type. Without it, those
        // mappings are always dropped.
        if (domainFilters.contains("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil")) {
            // A mapping is kept when the namespace of its resource type URI is one of the filters.
            if (resourceTypeDomain == null || domainFilters.contains(Namespace.parseQName(resourceTypeDomain).getNamespaceURI())) {
                return false;
            }
            return true;
        } else {
            if (resourceTypeDomain == null || !domainFilters.contains(Namespace.parseQName(resourceTypeDomain).getNamespaceURI())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Gets the set of URIs for the distinct OSLC domains encountered in the given collection of ArtifactTypeMappings.<br>
     * The result is a collection of {@link Link} wrapping Domain's URI and human readable label.<br>
     * @param mappings - {@link Collection} of ArtifactTypeMappings {@link Link} from which is extracted the set of OSLC domains
     */
    private Collection<Link> getAvailableDomains(Collection<ArtifactTypeMapping> mappings) {
        // Duplicate domains collapse through Link equality.
        Set<Link> domains = new HashSet<>();
        mappings.forEach(m -> {
            if (m.getResourceType() != null && m.getResourceType().getValue() != null) {
                URI domainUri = URI.create(Namespace.parseQName(m.getResourceType().getValue().toString()).getNamespaceURI());
                try {
                    Domain domain = Domain.valueOf(domainUri);
                    domains.add(new Link(domainUri, domain.getTitle(Locales.getLocales())));
                } catch (IllegalArgumentException e) {
                    domains.add(new Link(domainUri, domainUri.toString()));
                }
            } else { // an ArtifactTypeMapping which is not using an Oslc Resource Type
                // Unmapped mappings are reported as the rdf:nil domain, the same value that
                // notMatchingDomains accepts as a filter.
                domains.add(new Link(URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil"), "http://www.w3.org/1999/02/22-rdf-syntax-ns#nil"));
            }
        });
        return domains;
    }

    @Override
    public ArtifactTypeMappings call() {
        // Domains are gathered before filtering, so the result lists every available domain, not
        // only the ones that matched. A second call() sees only the already filtered list.
        var domains = getAvailableDomains(mappings);

        if (!domainFilters.isEmpty()) {
            mappings.removeIf(m -> notMatchingDomains(m.getResourceType()));
        }

        var wrapper = new ArtifactTypeMappings();
        wrapper.setMappings(mappings);
        wrapper.setDomains(domains);

        return wrapper;
    }
}
