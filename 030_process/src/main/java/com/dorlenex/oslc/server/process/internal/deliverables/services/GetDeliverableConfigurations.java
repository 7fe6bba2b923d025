/*
 * Lists the deliverables of a project area, optionally narrowed by a case-insensitive text pattern
 * and by whether each has a stored configuration link. The mapping type picks one of three
 * providers: ALL reads every deliverable and attaches links from the configuration store, MAPPED
 * fetches only deliverables that have a link, and UNMAPPED keeps ALL's results left without one.
 * The pattern filter runs inside the provider, and doCall then sets each result's about URI.
 */
package com.dorlenex.oslc.server.process.internal.deliverables.services;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.server.process.deliverables.DeliverableConfigurationStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableStoreException;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.lyo.oslc4j.core.model.Link;

/**
 * Obtains and returns a collection of deliverables in the given project, or throws an exception
 * if the project is invalid or lacks permission.
 */
public class GetDeliverableConfigurations extends DeliverableConfigurationEndpoint<Collection<Deliverable>> {
    
    private final String pattern;
    private final GetDeliverableConfigurations.DeliverableProvider deliverableProvider;

    public GetDeliverableConfigurations(String projectAreaId, String pattern, String mappingType, Function<String, URI> deliverableUriFactory, HttpServletRequest request) {
        super(projectAreaId, deliverableUriFactory, request);
        
        // Normalized once, trimmed and lower-cased, or null when empty, so " Rel " becomes "rel".
        this.pattern = Strings.nonEmpty(pattern) ? pattern.trim().toLowerCase() : null;
        // An absent or unrecognized mapping type selects ALL rather than failing.
        this.deliverableProvider = DeliverableProvider.valueOf(mappingType);
    }
    
    @Override
    Collection<Deliverable> doCall() throws DeliverableStoreException {
        // Collect the deliverables matching the pattern, filtered by the selected mapping type
        List<Deliverable> deliverables = this.deliverableProvider.getDeliverables(this.projectAreaId, this::matchesPattern);

        for (Deliverable deliverable : deliverables) {
            deliverable.setAbout(this.deliverableUriFactory.apply(deliverable.getIdentifier()));
        }
        
        return deliverables;
    }
    
    private boolean matchesPattern(Deliverable deliverable) {
        // No pattern means every deliverable matches.
        if (Strings.isEmpty(this.pattern)) {
            return true;
        }
        
        if (matchesPattern(deliverable.getTitle())
                || matchesPattern(deliverable.getDescription())) {
            return true;
        }
        
        return false;
    }
    
    private boolean matchesPattern(String value) {
        // Substring match on the lower-cased value: with pattern "rel", the title "Release 2"
        // matches and an empty description does not.
        if (Strings.nonEmpty(value) && value.toLowerCase().contains(this.pattern)) {
            return true;
        }
        return false;
    }
    
    private static abstract class DeliverableProvider {
        
        public static DeliverableProvider valueOf(String type) {
            if (Strings.nonEmpty(type)) {
                if ("mapped".equalsIgnoreCase(type)) {
                    return DeliverableProvider.MAPPED;
                }
                else if ("unmapped".equalsIgnoreCase(type)) {
                    return DeliverableProvider.UNMAPPED;
                }
            }
            
            return DeliverableProvider.ALL;
        }
        public abstract List<Deliverable> getDeliverables(String projectAreaId, Predicate<Deliverable> tester) throws DeliverableStoreException;
        
        /**
         * Sets each deliverable's configuration to its link, or to null when the mappings hold
         * none for its identifier, replacing whatever configuration the deliverable carried.
         */
        final void assignConfigurations(Map<String, Deliverable> deliverables, Map<String, Link> mappings) {
            for (Map.Entry<String, Deliverable> entry : deliverables.entrySet()) {
                String deliverableId = entry.getKey();
                Deliverable deliverable = entry.getValue();
                
                deliverable.setConfiguration(mappings.get(deliverableId));
            }
        }
        
        
        public static final DeliverableProvider ALL = new DeliverableProvider() {
            @Override
            public List<Deliverable> getDeliverables(String projectAreaId, Predicate<Deliverable> tester) throws DeliverableStoreException {
                // Keep the order in which the store provides the deliverables
                LinkedHashMap<String, Deliverable> deliverables = new LinkedHashMap<>();
                DeliverableStore.getInstance().collectDeliverables(projectAreaId, deliverable -> {
                    if (tester.test(deliverable)) {
                        // Keyed by identifier: a repeated identifier replaces the earlier
                        // deliverable but keeps the first one's position.
                        deliverables.put(deliverable.getIdentifier(), deliverable);
                    }
                });

                // The configuration store is read only when at least one deliverable passed the
                // filter.
                if (!deliverables.isEmpty()) {
                    Map<String, Link> mappings = new HashMap<>();
                    DeliverableConfigurationStore.getInstance().collectDeliverableConfigurations(projectAreaId, mappings::put);
                    
                    assignConfigurations(deliverables, mappings);
                }
                
                return new ArrayList<>(deliverables.values());
            }
        };
        
        public static final DeliverableProvider MAPPED = new DeliverableProvider() {
            @Override
            public List<Deliverable> getDeliverables(String projectAreaId, Predicate<Deliverable> tester) throws DeliverableStoreException {
                Map<String, Link> mappings = new HashMap<>();
                DeliverableConfigurationStore.getInstance().collectDeliverableConfigurations(projectAreaId, mappings::put);
                
                // Only deliverables whose identifiers have a link are fetched; the pattern filter
                // then runs on that smaller set.
                LinkedHashMap<String, Deliverable> deliverables = new LinkedHashMap<>(DeliverableStore.getInstance().getDeliverables(projectAreaId, mappings.keySet()));
                deliverables.entrySet().removeIf(entry -> !tester.test(entry.getValue()));
                
                assignConfigurations(deliverables, mappings);

                return new ArrayList<>(deliverables.values());
            }
        };
        
        public static final DeliverableProvider UNMAPPED = new DeliverableProvider() {
            @Override
            public List<Deliverable> getDeliverables(String projectAreaId, Predicate<Deliverable> tester) throws DeliverableStoreException {
                // Relies on ALL having assigned configurations, so a null configuration means no
                // stored link; the returned list is unmodifiable, unlike the other providers'
                // lists.
                return ALL.getDeliverables(projectAreaId, tester).stream()
                    .filter(deliverable -> deliverable.getConfiguration() == null)
                    .toList();
            }
        };
        
    }

}
