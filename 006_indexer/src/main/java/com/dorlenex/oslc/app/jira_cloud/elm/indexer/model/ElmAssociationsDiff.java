package com.dorlenex.oslc.app.jira_cloud.elm.indexer.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The difference between the currently stored ELM associations and the ELM
 * associations mapped for the broker.
 * <p>
 * An association is identified by its Service Provider URL and link type.
 * Stored associations are {@link ElmAssociation}; mapped associations are
 * {@link ElmAssociationMapping} (see {@link #of}).
 * </p>
 * <p>
 * An indexed mapping is reported:
 * <ul>
 * <li>as an association to remove when it is stored under its ELM Service Provider URL,
 * <li>as a mapping to update when it is not stored under its broker Service Provider URL.
 * </ul>
 * </p>
 */
public final class ElmAssociationsDiff {

    private final Set<String> associationsToRemove;
    private final Collection<ElmAssociationMapping> mappingsToUpdate;

    /**
     * The two checks are independent: a mapping whose ELM key E|L is stored and whose broker key
     * B|L is not both removes its identifier and is updated. Once B|L is stored, it is only
     * removed.
     */
    public static ElmAssociationsDiff of(Collection<ElmAssociation> storedAssociations, Collection<ElmAssociationMapping> indexedMappings) {
        // keys include the link type
        Set<String> storedKeys = storedAssociations.stream()
                .map(a -> associationKey(a.spServicesUrl(), a.linkType()))
                .collect(Collectors.toSet());
        Set<String> removeIds = new HashSet<>();
        List<ElmAssociationMapping> toUpdate = new ArrayList<>();
        // The first mapping per broker key wins; later ones with the same broker URL and link type
        // are not updated, though their identifiers may still be removed.
        Set<String> addedBrokerKeys = new HashSet<>();
        for (var indexed : indexedMappings) {
            // stored under its ELM Service Provider URL: remove the indexed association
            String dcKey = associationKey(indexed.association().spServicesUrl(), indexed.association().linkType());
            if (storedKeys.contains(dcKey)) {
                // Removal is recorded by association identifier, not by key.
                removeIds.add(indexed.association().identifier());
            }
            // not stored under its broker Service Provider URL: add the mapping,
            // unless a mapping with the same broker key was already added
            String brokerKey = associationKey(indexed.brokerServicesUrl(), indexed.association().linkType());
            if (!storedKeys.contains(brokerKey) && addedBrokerKeys.add(brokerKey)) {
                toUpdate.add(indexed);
            }
        }
        return new ElmAssociationsDiff(removeIds, toUpdate);
    }

    private ElmAssociationsDiff(Set<String> associationsToRemove, Collection<ElmAssociationMapping> mappingsToUpdate) {
        this.associationsToRemove = associationsToRemove;
        this.mappingsToUpdate = mappingsToUpdate;
    }

    public Set<String> associationsToRemove() {
        return this.associationsToRemove;
    }

    public Collection<ElmAssociationMapping> mappingsToUpdate() {
        return this.mappingsToUpdate;
    }

    /**
     * True when there is nothing to remove and nothing to update.
     */
    public boolean isEmpty() {
        return this.associationsToRemove.isEmpty() && this.mappingsToUpdate.isEmpty();
    }

    private static String associationKey(String serviceProviderUrl, String linkType) {
        // ("u", "t") gives "u|t"; stored and mapped keys are built the same way so they compare.
        return serviceProviderUrl + "|" + linkType;
    }
}
