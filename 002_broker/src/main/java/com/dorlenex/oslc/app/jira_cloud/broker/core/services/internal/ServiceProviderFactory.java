/*
 * Builds the OSLC Service that a space exposes for one domain. create() first resolves the space's
 * artifact type container. It then passes the container identifier to a mapping service builder,
 * with callbacks that fill selection dialogs, creation dialogs and query capabilities from each
 * mapping. Finally it hands the built service to conclude for subclass changes. A missing
 * container or store failure is turned into an OSLC server error that names the space. Subclasses
 * must supply the query capability callback and may override conclude.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.core.services.internal;

import com.dorlenex.oslc.app.jira_cloud.broker.JiraURIFactory;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Errors;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.core.process.model.Usage;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStoreException;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeContainer;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.oslc.server.process.types.services.ArtifactTypeMappingServiceBuilder;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.QueryCapability;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the OSLC service of a space for a given domain.
 */
public abstract class ServiceProviderFactory {

  private static final Logger LOGGER = LoggerFactory.getLogger(ServiceProviderFactory.class);

  private final Domain domain;
  private final JiraURIFactory uriFactory;

  /**
   * Both arguments are mandatory, and a null one fails here with NullPointerException rather than
   * later during create.
   */
  protected ServiceProviderFactory(Domain domain, JiraURIFactory uriFactory) {
    this.domain = Objects.requireNonNull(domain, "domain cannot be null");
    this.uriFactory = Objects.requireNonNull(uriFactory, "uriFactory cannot be null");
  }

  public Service create(ApplicationContainer space) {
    // Called outside the try because it already converts its own failures into a server error.
    ArtifactTypeContainer container = getArtifactTypeContainer(space);
    try {
      // The builder gets these callbacks, and each fills a Dialog or QueryCapability from a
      // mapping or link.
      Service service = ArtifactTypeMappingServiceBuilder.forContainer(container.getIdentifier())
                                                         .selectionDialogs(selectionDialog(space))
                                                         .creationDialogs(creationDialog(space))
                                                         .queryCapabilities(queryCapability(space, uriFactory))
                                                         .build(domain.getURI());
      // Runs only after a successful build, on the same service that is returned.
      conclude(service, space, uriFactory);
      return service;
    }
    catch (LinkingTypesStoreException | ArtifactTypeMappingStoreException e) {
      String template = Messages.getInstance().ServiceProviderFactory_FAILED_CREATION;
      // The domain title is resolved with the current locales so the message reads in the caller's
      // language.
      String message = NLS.bind(template, new Object[] { space.getId(), domain.getTitle(Locales.getLocales()) });
      OslcError oslcError = OslcErrors.serverError(Errors.ServiceProviderFactory_FAILED_CREATION, message).cause(e).build();
      throw OslcResponses.of(oslcError, LOGGER).buildException();
    }
  }

  private ArtifactTypeContainer getArtifactTypeContainer(ApplicationContainer space) {
    ArtifactTypeMappingStore.ContainerDefaultsProvider provider = ArtifactTypeMappingStore.getInstance().getContainerDefaultsProvider();
    try {
      // An empty Optional throws NoSuchElementException, reported through the same server error as
      // a store failure.
      return provider.getProjectAreaContainer(space.getId()).orElseThrow();
    }
    catch (ArtifactTypeMappingStoreException | NoSuchElementException e) {
      String message = NLS.bind(Messages.getInstance().ServiceProviderFactory_UNAVAILABLE_CONTAINER, new Object[] { space.getId() });
      OslcError oslcError = OslcErrors.serverError(Errors.ServiceProviderFactory_UNAVAILABLE_CONTAINER, message).cause(e).build();
      throw OslcResponses.of(oslcError, LOGGER).buildException();
    }
  }

  private BiConsumer<Dialog, ArtifactTypeMapping> selectionDialog(ApplicationContainer space) {
    return (dialog, mapping) -> {
      String issueType = mapping.getArtifactType().getIdentifier();
      // The default flag is computed from the dialog's usages before its URI is built, because
      // both the URI and the title depend on it.
      boolean isDefaultDialog = isDefaultDialog(dialog.getUsages());
      dialog.setHintHeight("680px");
      dialog.setHintWidth("960px");
      // The dialog URI carries the space, domain, issue type identifier, mapping resource type and
      // default flag.
      dialog.setDialog(uriFactory.getIssueSelectionDialog(space, domain, issueType, mapping.getResourceType().getValue(), isDefaultDialog));
      // The fixed title is applied only to a default dialog whose linking policy gives no dialog
      // name, and other dialogs keep whatever title they already have.
      if (Strings.isEmpty(mapping.getIncomingLinkingPolicy().getDialogName()) && isDefaultDialog) {
        // sets a default title for default selection dialog
        dialog.setTitle(Messages.getInstance().ServiceProviderFactory_WORK_ITEM);
      }
    };
  }

  private BiConsumer<Dialog, ArtifactTypeMapping> creationDialog(ApplicationContainer space) {
    return (dialog, mapping) -> {
      String issueType = mapping.getArtifactType().getIdentifier();
      dialog.setHintHeight("400px");
      dialog.setHintWidth("700px");
      // Creation dialogs get a smaller size hint than selection dialogs, and never a title here.
      dialog.setDialog(uriFactory.getIssueCreationDialog(space, domain, issueType, mapping.getResourceType().getValue(), isDefaultDialog(dialog.getUsages())));
    };
  }

  private boolean isDefaultDialog(URI[] usages) {
    // A dialog is default only when its usages are exactly one entry equal to the default usage.
    // For example, {default} gives true, while {default, other}, an empty array or null gives
    // false.
    if (usages != null && usages.length == 1 && usages[0].equals(Usage.DEFAULT.getUsage())) {
      return true;
    }
    return false;
  }

  /**
   * Implement this method to customize the query capability.
   */
  protected abstract BiConsumer<QueryCapability, Link> queryCapability(ApplicationContainer container, JiraURIFactory factory);

  /**
   * Override this method to customize the resulting service.
   */
  protected void conclude(Service service, ApplicationContainer space, JiraURIFactory uriFactory) {
    // default: do nothing
  }
}
