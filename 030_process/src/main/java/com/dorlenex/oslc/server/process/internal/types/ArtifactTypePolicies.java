package com.dorlenex.oslc.server.process.internal.types;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.Usage;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.oslc.server.process.types.model.LinkTypePolicy;

import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to search policies in ArtifactTypeMapping
 * (such as linking type policies, usages, etc.)
 */
public class ArtifactTypePolicies {

    /**
     * Indicates an artifact type mapping action implemented by you to execute with an {@link ArtifactTypeMapping}.<br>
     * This action might fail and throw a {@link LinkingTypesStoreException}.<br>
     * This interface is declared as a Java functional interface that you can implement as a Lambda expression.
     */
    @FunctionalInterface
    public interface ArtifactTypeMappingAction<R> {
        /**
         * Runs on a mapping that is known to have a resource type; see
         * ifImplementedAndApplicableOn.
         */
        R execute(ArtifactTypeMapping mapping) throws LinkingTypesStoreException;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ArtifactTypePolicies.class);
    /**
     * Usages are matched by Link equality, so this must wrap exactly the same URI as
     * Usage.DEFAULT.
     */
    private static final Link DEFAULT_USAGE = new Link(Usage.DEFAULT.getUsage());

    /**
     * Checks if {@link ArtifactTypeMapping}s are used in this installation.
     * @return true if ArtifactTypeMapping feature interface is implemented with {@link ArtifactTypeMappingStore}; false if its not the case
     */
    public static boolean isArtifactTypeMappingStoreImplemented() {
        // The store is probed by calling it. Any OslcWebApplicationException from getInstance
        // counts as "not implemented".
        try {
            ArtifactTypeMappingStore.getInstance();
            return true;
        } catch (OslcWebApplicationException e) {
            return false;
        }
    }

    /**
     * Determines whether a resource type is set on the specified {@link ArtifactTypeMapping}.<br>
     * Returns false if the specified ArtifactTypeMapping does not contain any resource type.
     * @param mapping - ArtifactTypeMapping for which we want to determine whether the resource type is present
     * @return true if resource type is present on the {@link ArtifactTypeMapping}.
     */
    public static boolean isResourceTypeSetOn(ArtifactTypeMapping mapping) {
        // A null mapping is accepted and reported as having no resource type.
        if (mapping == null || mapping.getResourceType() == null || mapping.getResourceType().getValue() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The mapping must not be null, because it is dereferenced here. A policy that is present but
     * has an empty policy array counts as missing.
     */
    private static boolean isMissingOutgoingLinkingPolicies(ArtifactTypeMapping mapping) {
        if (mapping.getOutgoingLinkingPolicy() == null || mapping.getOutgoingLinkingPolicy().getLinkTypePolicies().length == 0) {
            return true;
        }
        return false;
    }

    /**
     * Gets the list of linking types that are disabled for this {@link ArtifactTypeMapping}.<br>
     * Returns a set containing the URIs of the linking types.
     * Returns a set of unique values, which is freed from duplicates.
     * If there is no {@link OutgoingLinkingPolicy} for this type, this will return an empty set.
     * @param mapping ArtifactTypeMapping for which we want to retrieve the disabled linking types from
     * @return Set of URIs of the disabled linking types. {@link Set} without duplicates.
     */
    public static Set<URI> getDisabledLinkTypesOf(ArtifactTypeMapping mapping) {
        // no OutgoingLinkingPolicy present or no linking disabled
        if (isMissingOutgoingLinkingPolicies(mapping)) {
            // This is an immutable empty set, so callers must not add to the result.
            return Collections.emptySet();
        }
        // The TreeSet also returns the URIs in their natural order.
        Set<URI> disabledLinkTypes = new TreeSet<>(); // use TreeSet to remove duplicates
        for (LinkTypePolicy policy : mapping.getOutgoingLinkingPolicy().getLinkTypePolicies()) {
            // Policies without a link type are skipped. A null selection flag counts as enabled.
            if (policy.getLinkType() != null && Boolean.TRUE.equals(policy.isSelectionDialogDisabled())) {
                disabledLinkTypes.add(policy.getLinkType().getPropertyDefinition());
            }
        }
        return disabledLinkTypes;
    }

    /**
     * Gets the default linking type for this {@link ArtifactTypeMapping}.<br>
     * The default linking type is the {@link LinkTypePolicy}'s linking type which has
     * "http://open-services.net/ns/core#default" as one of its usages.<br>
     *
     * Returns the URI of the default linking type.
     * @param mapping The {@link ArtifactTypeMapping} which contains the default {@link LinkTypePolicy}
     * @return Optional with the URI of the default linking type.
     */
    public static Optional<URI> getDefaultLinkTypeOf(ArtifactTypeMapping mapping) {
        // no OutgoingLinkingPolicy present
        if (isMissingOutgoingLinkingPolicies(mapping)) {
            return Optional.empty();
        }
        // search policy with 'default' usage
        for (LinkTypePolicy policy : mapping.getOutgoingLinkingPolicy().getLinkTypePolicies()) {
            // The first policy carrying the default usage wins, even if later policies carry it
            // too.
            if (policy.getLinkType() != null && Arrays.asList(policy.getUsages()).contains(DEFAULT_USAGE)) {
                // If that policy has no property definition the result is empty, and no later
                // policy is tried.
                return Optional.ofNullable(policy.getLinkType().getPropertyDefinition());
            }
        }
        return Optional.empty();
    }

    /**
     * Gets the {@link LinkTypePolicy} for a given linking type URI.<br>
     * Returns an empty {@link Optional} if there is no {@link LinkTypePolicy} which matches the linking type URI provided.<br>
     * There should not be more than one {@link LinkTypePolicy} matching the linking type URI.
     * @param linkType The URI of the LinkType
     * @param mapping The {@link ArtifactTypeMapping} which should contain the {@link LinkTypePolicy}
     * @return Optional with the {@link LinkTypePolicy}
     */
    public static Optional<LinkTypePolicy> getLinkTypePolicy(URI linkType, ArtifactTypeMapping mapping) {
        if (isMissingOutgoingLinkingPolicies(mapping)) {
            return Optional.empty();
        }
        for (LinkTypePolicy policy : mapping.getOutgoingLinkingPolicy().getLinkTypePolicies()) {
            // Only the first match is returned. Objects.equals lets a null linkType match a policy
            // whose property definition is null.
            if (policy.getLinkType() != null && Objects.equals(policy.getLinkType().getPropertyDefinition(), linkType)) {
                return Optional.of(policy);
            }
        }
        return Optional.empty();
    }

    /**
     * Indicates whether the linking for the given {@link ArtifactTypeMapping}'s {@link LinkTypePolicy} is disabled or not.<br>
     * @param linkType - The URI of the {@link LinkType} for which we want to determine if the corresponding {@link LinkTypePolicy} is disabled or not
     * @param mapping - The {@link ArtifactTypeMapping} which should contain the {@link LinkTypePolicy}
     * @return True if the linking is disabled, False if it is enabled
     */
    public static boolean isLinkingDisabled(URI linkType, ArtifactTypeMapping mapping) {
        Optional<LinkTypePolicy> policy = getLinkTypePolicy(linkType, mapping);
        // A missing policy or a null flag both mean linking is enabled.
        if (!policy.isPresent() || !Boolean.TRUE.equals(policy.get().isSelectionDialogDisabled())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Indicates whether the resource creation dialog box for the given {@link ArtifactTypeMapping}'s {@link LinkTypePolicy} is disabled or not.
     * @param linkType - The URI of the LinkType for which we want to determine if the corresponding LinkTypePolicy's artifact creation dialog box is disabled or not
     * @param mapping - The {@link ArtifactTypeMapping} which should contains the {@link LinkTypePolicy}
     * @return True if the dialog box is disabled, False if it is enabled
     */
    public static boolean isCreationDialogDisabled(URI linkType, ArtifactTypeMapping mapping) {
        Optional<LinkTypePolicy> policy = getLinkTypePolicy(linkType, mapping);
        // A missing policy or a null flag both mean the creation dialog is enabled.
        if (!policy.isPresent() || !Boolean.TRUE.equals(policy.get().isCreationDialogDisabled())) {
            return false;
        } else {
            return true;
        }
    }

    private ArtifactTypePolicies() {
        // prevent instantiation, use static methods instead
    }

    /**
     * Executes the given {@link ArtifactTypeMapping} action if the {@link ArtifactTypeMappingStore} interface is implemented and applicable
     * on the given {@link ApplicationArtifact}'s {@link ArtifactTypeMapping}, otherwise this method returns null.
     *
     * @param artifact the artifact which is a candidate for linking
     * @param action the action to execute for the artifact {@link ArtifactTypeMapping}
     * @return the result from the execution of the action
     * @throws OslcWebApplicationException with a CONFLICT (409) status for ArtifactTypeMapping not mapped to a known OSLC resource type
     * @throws LinkingTypesStoreException if a error occurred when executing the action
     */
    public static <R> R ifImplementedAndApplicableOn(ApplicationArtifact artifact, ArtifactTypeMappingAction<R> action) throws LinkingTypesStoreException {
        // Null comes back both when the store is absent and when the artifact has no mapping.
        // Callers cannot tell this apart from an action that itself returns null.
        if (isArtifactTypeMappingStoreImplemented() && artifact.getArtifactTypeMapping().isPresent()) {
            ArtifactTypeMapping mapping = artifact.getArtifactTypeMapping().get();
            // The action never sees a mapping without a resource type. Such a mapping fails with
            // 409 CONFLICT instead.
            if (!isResourceTypeSetOn(mapping)) {
                String msg = MessageFormat.format("The type of \"{0}\" is not associated to any OSLC resource type.", artifact.getResource().getLabel());
                OslcError error = OslcErrors.status(Response.Status.CONFLICT, Errors.ArtifactTypePolicies_UNMAPPED_ARTIFACT_TYPE, msg).build();
                throw OslcResponses.of(error, LOGGER).buildException();
            }
            return action.execute(mapping);
        }
        return null;
    }

}
