package com.dorlenex.oslc.server.process.internal.types;

import com.dorlenex.oslc.core.process.model.Usage;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.process.LinkingTypesStore;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.model.ResourceType;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStoreException;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.lyo.oslc4j.core.model.Link;

/**
 * Validates the definition of {@link ArtifactTypeMapping}s.
 * Generates a {@link Feedback} with Warnings and/or Infos.
 * If User Defined Artifact Types are not defined, an Info is added to the feedback.
 */
public class ValidateArtifactTypeMappings implements Callable<Feedback> {

    private final Collection<ArtifactTypeMapping> artifactTypeMappings;
    private final String containerId;
    private final Messages messages;
    private final List<String> domains;

    /**
     * Neither collection is copied, and neither may be null, since call() reads both.
     */
    public ValidateArtifactTypeMappings(String containerId, Collection<ArtifactTypeMapping> artifactTypeMappings, List<String> domains) {
        this.artifactTypeMappings = artifactTypeMappings;
        this.messages = Messages.getInstance();
        this.containerId = containerId;
        this.domains = domains;
    }

    /**
     * Returns the dialog name for an {@link ArtifactTypeMapping} instance.
     * The dialog name can be set on the {@link IncomingLinkingPolicy}, otherwise it falls back to the artifact type title.
     * @return
     *         <ul>
     *         <li>An Optional containing the dialog name</li>
     *         <li>An empty Optional if none of the values are set</li>
     *         </ul>
     */
    private Optional<String> getDialogName(ArtifactTypeMapping mapping) {
        // set it at the incoming policy level
        if (mapping.getIncomingLinkingPolicy() != null && Strings.nonEmpty(mapping.getIncomingLinkingPolicy().getDialogName())) {
            return Optional.of(mapping.getIncomingLinkingPolicy().getDialogName());
        }
        // fallback to the artifact type title
        else if (mapping.getArtifactType() != null && Strings.nonEmpty(mapping.getArtifactType().getTitle())) {
            return Optional.of(mapping.getArtifactType().getTitle());
        }
        return Optional.empty();
    }

    /**
     * With no incoming policy there are no usages, so every usage check below treats the mapping
     * as having none.
     */
    private Collection<Link> getUsages(ArtifactTypeMapping mapping) {
        if (mapping.getIncomingLinkingPolicy() == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(mapping.getIncomingLinkingPolicy().getUsages());
    }

    /**
     * For the resource type URI specified, returns the title if it exists. Otherwise, it returns the ResourceType URI as string.
     */
    private String getResourceTypeLabel(URI resourceType) throws LinkingTypesStoreException {
        // If the store has no entry for the type, the URI string is used as the label.
        return LinkingTypesStore.getInstance()
                .getResourceType(resourceType)
                .map(ResourceType::getTitle)
                .orElse(resourceType.toString());
    }

    /**
     * For the usage type URI specified, returns the title if it exists. Otherwise, it returns the usage URI as string.
     */
    private String getUsageLabel(URI usage) {
        try {
            // Usage.forUsageUri signals an unknown usage with IllegalArgumentException.
            return Usage.forUsageUri(usage).getUsageLabel(Locales.getLocales());
        } catch (IllegalArgumentException e) {
            // not a predefined usage
            return usage.toString();
        }
    }

    /**
     * Mappings without a resource type are left out, so none of the per-type checks see them.
     * LinkedHashMap keeps the types in the order they first appear, and feedback follows that
     * order.
     */
    private Map<URI, List<ArtifactTypeMapping>> getResourceTypeMappings() {
        // Organize all ArtifactTypeMappings using ResourceType identifier
        Map<URI, List<ArtifactTypeMapping>> resourceTypeMappings = new LinkedHashMap<>();

        for (ArtifactTypeMapping mapping : artifactTypeMappings) {
            if (ArtifactTypePolicies.isResourceTypeSetOn(mapping)) { // we are avoiding ResourceType to be null or its value to be null
                resourceTypeMappings.computeIfAbsent(mapping.getResourceType().getValue(), type -> new ArrayList<>()).add(mapping);
            }
        }
        return resourceTypeMappings;
    }

    /**
     * Either disabled flag is enough to count as restricted.
     */
    private boolean isDialogRestricted(ArtifactTypeMapping mapping) {
        if (mapping.getIncomingLinkingPolicy() != null && (Boolean.TRUE.equals(mapping.getIncomingLinkingPolicy().isCreationDialogDisabled()) ||
                Boolean.TRUE.equals(mapping.getIncomingLinkingPolicy().isSelectionDialogDisabled()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <b>Info check applicable when no UDA are defined.</b><br>
     * If UDA are absent from server, we validate ArtifactTypeMappings based on default values retrieved from the linking types predefined values.
     * @param feedback Add an Info to the feedback if UDA are not defined
     * @throws ArtifactTypeMappingStoreException was thrown trying to retrieve UDA
     */
    private void validateDefaults(Feedback feedback) throws ArtifactTypeMappingStoreException {
        // report when user defined artifact types are not defined on server
        if (ArtifactTypeMappingStore.getInstance().getCustomArtifactTypeMappings(containerId).isEmpty()) {
            feedback.addInfo(messages.ValidateArtifactTypeMappings_DEFAULT_VALUES);
        }
    }

    /**
     * <b>Warning check for duplicate labels displayed in linking dialogs.</b><br>
     * Report any dialog name duplication within a resource type.
     * @param resourceTypeMappings Map organized using ResourceType identifier
     * @param feedback Add a Warning to the feedback if there is any duplicate labels.
     * @throws LinkingTypesStoreException was thrown getting the resource type label
     */
    private void validateDuplicateLabels(Map<URI, List<ArtifactTypeMapping>> resourceTypeMappings, Feedback feedback) throws LinkingTypesStoreException {
        // Names are compared only within one resource type, and the set is cleared for each type.
        // The same name under two types is not reported.
        Set<String> unique = new HashSet<>();
        for (Map.Entry<URI, List<ArtifactTypeMapping>> mappings : resourceTypeMappings.entrySet()) {
            for (ArtifactTypeMapping mapping : mappings.getValue()) {
                Optional<String> dialogName = getDialogName(mapping);
                if (dialogName.isPresent() && !unique.add(dialogName.get())) {
                    String resourceTypeLabel = getResourceTypeLabel(mappings.getKey());
                    feedback.addWarning(NLS.bind(messages.ValidateArtifactTypeMappings_DUPLICATE_LABEL_DETECTED, resourceTypeLabel));
                    // At most one warning per resource type, however many names repeat.
                    break;
                }
            }
            unique.clear();
        }
    }

    /**
     * <b>Warning check that ensures that all resource types contain an usage default.</b><br>
     * Validation of each mapping.<br>
     * There should be an usage default.
     * @param resourceTypeMappings Map organized using ResourceType identifier
     * @param feedback Add a Warning to the feedback if no default usages are identified.
     * @throws LinkingTypesStoreException was thrown getting the resource type label
     */
    private void validateNoDefaultUsage(Map<URI, List<ArtifactTypeMapping>> resourceTypeMappings, Feedback feedback) throws LinkingTypesStoreException {
        // check for no default usage
        Link defaultUsage = new Link(URI.create("http://open-services.net/ns/core#default"));
        // All types lacking a default are joined into a single warning. The HashSet gives no fixed
        // order, and types with the same label appear once.
        Set<String> missingUsagesResources = new HashSet<>();
        for (Map.Entry<URI, List<ArtifactTypeMapping>> mappings : resourceTypeMappings.entrySet()) {
            if (mappings.getValue().stream().noneMatch(m -> getUsages(m).contains(defaultUsage))) {
                missingUsagesResources.add(getResourceTypeLabel(mappings.getKey()));
            }
        }
        if (!missingUsagesResources.isEmpty()) {
            var missingLabel = String.join(", ", missingUsagesResources);
            feedback.addWarning(NLS.bind(messages.ValidateArtifactTypeMappings_NO_DEFAULT_USAGE, missingLabel));
        }
    }

    /**
     * <b>Warning check to ensure that each resource type has only one usage definition.</b>
     * @param resourceTypeMappings Map organized using ResourceType identifier
     * @param feedback Add a Warning to the feedback if duplicate usage is found.
     * @throws LinkingTypesStoreException was thrown getting the resource type label
     */
    private void validateDuplicateUsage(Map<URI, List<ArtifactTypeMapping>> resourceTypeMappings, Feedback feedback) throws LinkingTypesStoreException {
        // Duplicates are counted across all mappings of one type. A usage repeated on a single
        // mapping also counts.
        Set<Link> unique = new HashSet<>();
        Set<String> duplicateUsages = new HashSet<>();
        for (Map.Entry<URI, List<ArtifactTypeMapping>> mappings : resourceTypeMappings.entrySet()) {
            for (ArtifactTypeMapping mapping : mappings.getValue()) {
                for (Link usage : getUsages(mapping)) {
                    if (!unique.add(usage)) {
                        // Usage values are expected to be URIs.
                        duplicateUsages.add(getUsageLabel(usage.getValue()));
                    }
                }
            }
            if (!duplicateUsages.isEmpty()) {
                var usagesLabel = String.join(", ", duplicateUsages);
                String resourceTypeLabel = getResourceTypeLabel(mappings.getKey());
                // One warning per resource type lists all of that type's duplicated usages.
                feedback.addWarning(NLS.bind(messages.ValidateArtifactTypeMappings_DUPLICATE_DETECTED, resourceTypeLabel, usagesLabel));
                duplicateUsages.clear();
            }
            unique.clear();
        }
    }

    /**
     * <b>Info check for change request mappings whose usages are not OSLC-CM compliant.</b><br>
     * Info when OSLC compliancy is not achieved.
     * @param mappings List of mapping identified by the same resource type.
     * @param feedback Add an Info to the feedback if OSLC CM compliancy is not achieved.
     */
    private void validateOslcCmCompliance(List<ArtifactTypeMapping> mappings, Feedback feedback) {
        List<String> missingUsages = new ArrayList<>();
        // Every usage defined for change requests must appear on at least one mapping of that
        // type. All missing usages go into one info.
        for (Usage usage : Usage.forResourceType(com.dorlenex.oslc.core.process.model.ResourceType.CHANGE_REQUEST.getURI())) {
            if (mappings.stream().noneMatch(m -> getUsages(m).contains(new Link(usage.getUsage())))) {
                missingUsages.add(getUsageLabel(usage.getUsage()));
            }
        }

        if (!missingUsages.isEmpty()) {
            feedback.addInfo(NLS.bind(messages.ValidateArtifactTypeMappings_OSLC_CM_COMPLIANCE, String.join(", ", missingUsages)));
        }
    }

    /**
     * <b>Verify configuration consistency between restricted dialogs and defined usages.</b><br>
     * @param resourceTypeMappings Map organized using ResourceType identifier
     * @param feedback Add a Warning to the feedback if Restricted Dialog is defined along Usages
     */
    private void validateRestrictedDialogWithUsage(Map<URI, List<ArtifactTypeMapping>> resourceTypeMappings, Feedback feedback) {
        // Mappings with usages that also restrict a dialog are listed by artifact type title in a
        // single warning.
        List<String> inconsistentMappings = new ArrayList<>();
        for (Map.Entry<URI, List<ArtifactTypeMapping>> mappings : resourceTypeMappings.entrySet()) {
            for (ArtifactTypeMapping mapping : mappings.getValue()) {
                if (!getUsages(mapping).isEmpty() && isDialogRestricted(mapping)) {
                    inconsistentMappings.add(mapping.getArtifactType() != null ? mapping.getArtifactType().getTitle()
                            : getDialogName(mapping).orElse(mappings.getKey().toString()));
                }
            }
        }
        if (!inconsistentMappings.isEmpty()) {
            String mappingsLabel = String.join(", ", inconsistentMappings);
            feedback.addWarning(NLS.bind(messages.ValidateArtifactTypeMappings_RESTRICTED_DIALOG_WITH_USAGES, mappingsLabel));
        }
    }

    @Override
    public Feedback call() throws ArtifactTypeMappingStoreException, LinkingTypesStoreException {
        Feedback feedback = new Feedback();

        // An empty collection yields only this warning. No other check runs, including
        // validateDefaults.
        if (artifactTypeMappings.isEmpty()) {
            feedback.addWarning(messages.ValidateArtifactTypeMappings_EMPTY);
        } else {

            Map<URI, List<ArtifactTypeMapping>> resourceTypeMappings = getResourceTypeMappings();

            // This call order fixes the order of entries in the feedback.
            validateDefaults(feedback);
            validateDuplicateLabels(resourceTypeMappings, feedback);
            validateNoDefaultUsage(resourceTypeMappings, feedback);
            validateDuplicateUsage(resourceTypeMappings, feedback);
            validateRestrictedDialogWithUsage(resourceTypeMappings, feedback);

            // Information vs Warning.
            // Currently when all types are unmapped, it is not considered as a warning but an information.
            if (resourceTypeMappings.isEmpty() && domains.isEmpty()) {
                feedback.addInfo(NLS.bind(messages.ValidateArtifactTypeMappings_ALL_UNMAPPED));
            }

            // Compliance is checked only for mappings whose resource type is exactly the change
            // request type.
            List<ArtifactTypeMapping> mapping = resourceTypeMappings.get(com.dorlenex.oslc.core.process.model.ResourceType.CHANGE_REQUEST.getURI());
            if (mapping != null) {
                validateOslcCmCompliance(mapping, feedback);
            }
        }

        return feedback;
    }
}
