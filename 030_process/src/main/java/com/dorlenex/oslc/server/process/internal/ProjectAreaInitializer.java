package com.dorlenex.oslc.server.process.internal;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.core.process.model.ProcessScope;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStore;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStoreException;
import com.dorlenex.oslc.server.process.model.AssociationType;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Callable that adds to one project area the companion associations missing from its stored
 * associations. It always returns null and writes to the store at most once.
 */
class ProjectAreaInitializer implements Callable<Void> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectAreaInitializer.class);
    private final ProjectAreaAssociationStore associationStore;
    private final String projectAreaId;

    ProjectAreaInitializer(ProjectAreaAssociationStore store, String projectAreaId) {
        this.projectAreaId = projectAreaId;
        this.associationStore = store;
    }

    @Override
    public Void call() throws ProjectAreaAssociationStoreException, LinkingTypesStoreException {
        Collection<ProjectAreaAssociation> existingAssociations = getExistingAssociations();
        // Companions are derived only from stored associations. An empty project area gets none,
        // and the process scope is never read.
        if (!existingAssociations.isEmpty()) {
            Collection<ProjectAreaAssociation> missingAssociations = getMissingAssociations(existingAssociations);
            // Skips the store write when every companion is already stored.
            if (!missingAssociations.isEmpty()) {
                associationStore.addAssociations(this.projectAreaId, missingAssociations);
            }
        }
        return null;
    }

    /**
     * Computes the companion associations of the existing associations that are not yet stored.
     * Associations with an unknown association type are skipped with a warning.
     *
     * @param existingAssociations The existing project associations
     * @return The list of missing associations, each with a new identifier
     */
    private Collection<ProjectAreaAssociation> getMissingAssociations(Collection<ProjectAreaAssociation> existingAssociations) throws LinkingTypesStoreException {
        Collection<ProjectAreaAssociation> missingAssociations = new ArrayList<>();
        for (ProjectAreaAssociation association : existingAssociations) {
            try {
                Collection<ProjectAreaAssociation> companionAssociations = getCompanionAssociationsOf(association);
                for (ProjectAreaAssociation companionAssociation : companionAssociations) {
                    // Also checking the missing ones found so far stops two stored associations
                    // that share a companion from adding it twice. Identity is link type plus
                    // service provider URI.
                    if (isMissing(existingAssociations, missingAssociations, companionAssociation)) {
                        // The derived associations carry no identifier, so each added one gets a
                        // fresh random UUID here.
                        companionAssociation.setIdentifier(UUID.randomUUID().toString());
                        missingAssociations.add(companionAssociation);
                    }
                }
            } catch (IllegalArgumentException e) {
                // Only this association is skipped. The loop goes on with the rest, and nothing is
                // thrown.
                LOGGER.warn("The project association {} to {} is using an unknown association type: {}", association.getIdentifier(),
                        association.getServiceProvider().getAbout(), association.getLinkType());
            }
        }
        return missingAssociations;
    }

    /**
     * Retrieve all possible associations for a given association.
     *
     * @param association The association for which to find companions
     * @return The list of associations from each domain in the process scope to the target domain of the association type,
     *         on the same service provider
     */
    Collection<ProjectAreaAssociation> getCompanionAssociationsOf(ProjectAreaAssociation association) throws LinkingTypesStoreException {
        ProcessScope processScope = ProcessScope.getInstance();
        AssociationType associationType = AssociationType.forIdentifier(association.getLinkType());
        Collection<ProjectAreaAssociation> companionAssociations = new ArrayList<>();
        // Only domains contained in the current process scope act as sources. No companion is ever
        // derived from a domain outside it.
        List<Domain> filteredDomains = Arrays.stream(Domain.values()).filter(processScope::contains).collect(Collectors.toList());
        for (Domain appDomain : filteredDomains) {
            // Every companion points to the association type's target domain and keeps the given
            // service provider. For example, two domains in scope with one association type each
            // toward that domain give two companions. One of them may be the given association
            // itself, which isMissing then drops.
            companionAssociations.addAll(getDomainsAssociations(appDomain.getURI(), associationType.getTargetDomain().getAbout(), association.getServiceProvider()));
        }
        return companionAssociations;
    }

    /**
     * Retrieve all associations existing from domains to domains
     * @param fromDomain The source domain of the association
     * @param toDomain The destination domains of the association
     * @param provider The provider with which the association is found
     * @return The list of all possible associations
     */
    Collection<ProjectAreaAssociation> getDomainsAssociations(URI fromDomain, URI toDomain, ServiceProvider provider) throws LinkingTypesStoreException {
        // One association per association type between the two domains. The link type and provider
        // are set, but the identifier is left unset.
        return AssociationType.forDomains(fromDomain, toDomain).stream()
                .map(at -> {
                    ProjectAreaAssociation pa = new ProjectAreaAssociation();
                    pa.setLinkType(at.getIdentifier());
                    pa.setServiceProvider(provider);
                    return pa;
                })
                .collect(Collectors.toList());
    }

    protected Collection<ProjectAreaAssociation> getExistingAssociations() throws ProjectAreaAssociationStoreException {
        return associationStore.getAssociations(projectAreaId);
    }

    /**
     * Checks whether an association is absent from both the existing associations and
     * the missing associations found so far.
     *
     * @param existingAssociations       The list of existing associations
     * @param previouslyMissingAssociations The missing associations found so far
     * @param association                The association on which to validate existence
     * @return True if it's missing.
     */
    private static boolean isMissing(Collection<ProjectAreaAssociation> existingAssociations, Collection<ProjectAreaAssociation> previouslyMissingAssociations, ProjectAreaAssociation association) {
        return (!contains(existingAssociations, association.getLinkType(), association.getServiceProvider())
                && !contains(previouslyMissingAssociations, association.getLinkType(), association.getServiceProvider()));
    }


    /**
     * Compares link type and the provider's about URI only. Identifiers and other fields are
     * ignored.
     */
    private static boolean contains(Collection<ProjectAreaAssociation> associations, String linkType, ServiceProvider provider) {
        return associations
                .stream()
                .anyMatch(a -> a.getLinkType().equals(linkType) && a.getServiceProvider().getAbout().equals(provider.getAbout()));
    }
}
