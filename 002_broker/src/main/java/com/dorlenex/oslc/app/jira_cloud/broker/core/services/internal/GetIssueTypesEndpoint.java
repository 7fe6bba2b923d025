/*
 * Works out which issue types a project's linking dialog may offer. The constructor picks two
 * predicates by target dialog: one hides mappings whose incoming linking policy disables that
 * dialog, and one marks a mapping as recommended through the linking context. call() loads the
 * project container's mappings and keeps those of the dialog resource type that are not hidden. It
 * then returns either the source type alone, flagged exclusive, or every kept type with the source
 * type marked as the default usage. Store failures, a missing container or a missing source
 * mapping become an OSLC server error.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.core.services.internal;

import com.dorlenex.oslc.app.jira_cloud.broker.nls.Errors;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.core.model.OslcCore;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.LinkingDialogContext;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMapper;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStoreException;
import com.dorlenex.oslc.server.process.types.model.ArtifactType;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.oslc.server.process.types.model.DorlenexProcessTypes;
import com.dorlenex.solstice.core.util.NLS;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Computes the Issue types available to the Selection or Creation dialog of the given project.
 */
public class GetIssueTypesEndpoint implements Callable<Collection<ArtifactType>> {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetIssueTypesEndpoint.class);

  private final String project;
  private final URI dialogResourceType;
  private final String dialogArtifactType;
  /**
   * Returning true removes the mapping from the offered types in getArtifactTypeMappings.
   */
  private final Predicate<ArtifactTypeMapping> dialogPredicate;
  /**
   * Returning true marks the source type as the dialog's default value in call().
   */
  private final Predicate<ArtifactTypeMapping> recommendedTypePredicate;
  private final LinkingDialogContext context;
  private final boolean isDefaultDialog;

  public GetIssueTypesEndpoint(String project, URI dialogResourceType, String dialogArtifactType, String targetDialog, LinkingDialogContext context, boolean isDefaultDialog) {
    this.project = project;
    this.dialogResourceType = dialogResourceType;
    this.dialogArtifactType = dialogArtifactType;
    // Any other value, null included, selects the selection-dialog predicates.
    if ("creation".equals(targetDialog)) {
      dialogPredicate = this::isCreationDialogDisabled;
      recommendedTypePredicate = this::isTypeRecommendedForCreationDialog;
    }
    else {
      dialogPredicate = this::isSelectionDialogDisabled;
      recommendedTypePredicate = this::isTypeRecommendedForSelectionDialog;
    }
    this.isDefaultDialog = isDefaultDialog;
    this.context = context;
  }

  @Override
  public Collection<ArtifactType> call() {
    try {
      // collects types mapped in project container
      Map<String, ArtifactTypeMapping> mappings = getArtifactTypeMappings();

      // select and decorate type of current (source) artifact
      ArtifactTypeMapping mapping = mappings.get(dialogArtifactType);
      // This happens when the source type was filtered out or the container had no mappings. For
      // example, it was filtered out when its resource type differs or the dialog is disabled for
      // it. The catch below turns the exception into a server error.
      if (mapping == null) {
        throw new NoSuchElementException("Could not find the type mapping of " + dialogArtifactType);
      }
      ArtifactType mappedType = mapping.getArtifactType();
      // An exclusive source type short-circuits the list, so no other type is offered and no
      // default usage is set.
      if (isExclusiveDialog(mapping)) {
        QName exclusiveProperty = DorlenexProcessTypes.getInstance().getQName("http://www.dorlenex.com/ns/process/types#dialogExclusive");
        ResourceProperties.setBoolean(mappedType, exclusiveProperty, Boolean.TRUE);
        return List.of(mappedType);
      }
      // The ArtifactType held by the mapping is changed in place before the full list is built, so
      // the list carries the flag.
      if (recommendedTypePredicate.test(mapping)) {
        // sets mapped type as default issue type for current dialog
        QName usageProperty = OslcCore.getInstance().getQName("http://open-services.net/ns/core#usage");
        ResourceProperties.setURI(mappedType, usageProperty, URI.create("http://open-services.net/ns/core#defaultValue"));
      }

      // The list is built from the map's values, so its order follows map iteration, not the
      // store's order.
      return mappings.values().stream().map(ArtifactTypeMapping::getArtifactType).toList();
    }
    catch (ArtifactTypeMappingStoreException | LinkingTypesStoreException | NoSuchElementException e) {
      String msg = NLS.bind(Messages.getInstance().DelegatedUIService_UNAVAILABLE_TYPES, new Object[] { project });
      OslcError error = OslcErrors.serverError(Errors.GetIssueTypesEndpoint_UNAVAILABLE_TYPES, msg).cause(e).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }

  private Map<String, ArtifactTypeMapping> getArtifactTypeMappings() throws ArtifactTypeMappingStoreException, LinkingTypesStoreException {
    ArtifactTypeMappingStore.ContainerDefaultsProvider provider = ArtifactTypeMappingStore.getInstance().getContainerDefaultsProvider();
    // An empty Optional throws NoSuchElementException, which call() reports as unavailable types.
    String schemeId = provider.getProjectAreaContainer(project).orElseThrow().getIdentifier();

    Collection<ArtifactTypeMapping> mappings = ArtifactTypeMapper.getContainerMappings(schemeId);
    // An empty map makes the source lookup in call() fail and report unavailable types.
    if (mappings.isEmpty()) {
      return Collections.emptyMap();
    }
    // A mapping is kept only if its resource type is present and its value equals the dialog
    // resource type, and the dialog predicate does not hide it. Keys are artifact type
    // identifiers, and two kept mappings with the same identifier make toMap throw
    // IllegalStateException.
    return mappings.stream()
                   .filter(m -> m.getResourceType() != null && dialogResourceType.equals(m.getResourceType().getValue()) && !dialogPredicate.test(m))
                   .collect(Collectors.toMap(m -> m.getArtifactType().getIdentifier(), Function.identity()));
  }

  /**
   * A null policy, or a flag that is null or false, leaves the creation dialog enabled.
   */
  private boolean isCreationDialogDisabled(ArtifactTypeMapping mapping) {
    if (mapping.getIncomingLinkingPolicy() != null) {
      if (Boolean.TRUE.equals(mapping.getIncomingLinkingPolicy().isCreationDialogDisabled())) {
        return true;
      }
    }
    return false;
  }

  /**
   * A null policy, or a flag that is null or false, leaves the selection dialog enabled.
   */
  private boolean isSelectionDialogDisabled(ArtifactTypeMapping mapping) {
    if (mapping.getIncomingLinkingPolicy() != null) {
      if (Boolean.TRUE.equals(mapping.getIncomingLinkingPolicy().isSelectionDialogDisabled())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only an explicit TRUE counts, so null or absent settings mean non-exclusive.
   */
  private boolean isExclusiveDialog(ArtifactTypeMapping mapping) {
    if (mapping.getIncomingLinkingPolicy() != null && Boolean.TRUE.equals(mapping.getIncomingLinkingPolicy().isDialogExclusive())) {
      return true;
    }
    return false;
  }

  private boolean isTypeRecommendedForCreationDialog(ArtifactTypeMapping mapping) {

    // Unlike selection, creation recommends regardless of isDefaultDialog.
    return this.context.matchesMappingUsage(mapping);
  }


  private boolean isTypeRecommendedForSelectionDialog(ArtifactTypeMapping mapping) {
    // On the default selection dialog no type is ever recommended, so no default value is set
    // there.
    if (!isDefaultDialog && this.context.matchesMappingUsage(mapping)) {
      return true;
    }
    return false;
  }
}
