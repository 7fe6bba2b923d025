/*
 * Seeds the AM tracked-resource base for each exposed project area. For every container,
 * collectBaseMembers pushes seeds into the caller's consumer in a fixed order: first the
 * component, resource-shape and local-configuration seeds, then one seed per part, then the part
 * resource-shape seed. Every seed carries the container's short obid as its project area. Failures
 * are logged instead of thrown, at three levels (per project, per configuration pass and per
 * part), so one bad item does not stop the rest of the collection.
 */
package com.dorlenex.oslc.app.wc.server.am.trs;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.app.wc.server.am.db.WTPartDbOperation;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.ResourceSeedType;
import com.dorlenex.oslc.app.wc.server.trs.WindchillTrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.ws.rs.WebApplicationException;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.ObjectReference;
import wt.inf.container.WTContainer;

public class AMTrackedResourceCollector extends WindchillTrackedResourceCollector {
  private static final Logger LOGGER = LoggerFactory.getLogger(AMTrackedResourceCollector.class);

  @Override
  public void collectBaseMembers(Collection<ProjectArea> trsExposedProjects, Consumer<ResourceSeed> baseMembersConsumer) {
    for (ProjectArea projectArea : trsExposedProjects) {
      String containerIdentifier = projectArea.getIdentifier();

      // Errors are caught per project: a failure logs the container identifier and the loop moves
      // on to the next project. The configuration pass catches its own errors, so only a throw
      // from the part pass or the shape seed skips the rest of that project.
      try {
        queryCreatedConfigurationResources(baseMembersConsumer, containerIdentifier);
        queryCreatedVersionResources(baseMembersConsumer, containerIdentifier);
        getResourceShapes(baseMembersConsumer, containerIdentifier);
      } catch (Exception e) {
        String message = NLS.bind("Unable to collect TRS AM base members for service provider {0}.", containerIdentifier);
        LOGGER.error(message, e);
      }
    }
  }

  /**
   * Emits one PART seed per part in the container, keyed by the part's ufid. A GC-enabled
   * container seeds every part from consumeAllParts; any other container seeds only those from
   * consumeAllLatestParts. This matches the listener, which keeps just the latest version tracked
   * when GC is off.
   */
  private void queryCreatedVersionResources(Consumer<ResourceSeed> baseMembersConsumer, String serviceProviderId) {
    WTContainer container = WindchillObjectUtils.getContainer(serviceProviderId);
    Consumer<ObjectReference> action = wtPart -> {
      // A WebApplicationException from building one seed is logged inside the callback, so
      // iteration continues with the next part; other exceptions escape to collectBaseMembers.
      try {
        String identifier = ObIdUtils.getUfid(wtPart);
        baseMembersConsumer.accept(ResourceSeedType.PART.seedOf(identifier, Optional.of(ObIdUtils.getShortObid(serviceProviderId))));
      } catch (WebApplicationException e) {
        LOGGER.error("Failed to create TRS version tracked resource from WTPart", e);
      }
    };

    WTPartDbOperation dbOperation = WTPartDbOperation.getInstance();

    if (WindchillObjectUtils.isGcEnabled(serviceProviderId)) {
      dbOperation.consumeAllParts(container, action);
    } else {
      dbOperation.consumeAllLatestParts(container, action);
    }

  }

  /**
   * Seeds the container as a COMPONENT plus three resource shapes, all keyed by its ufid, then
   * each stored local configuration. The pass has its own guard, so a failure is logged and the
   * version pass still runs, though seeds already emitted stay emitted.
   */
  private void queryCreatedConfigurationResources(Consumer<ResourceSeed> baseMembersConsumer, String containerIdentifier) {
    try {
      Optional<String> projectArea = Optional.of(ObIdUtils.getShortObid(containerIdentifier));
      String identifier = ObIdUtils.getUfid(WindchillObjectUtils.getContainer(containerIdentifier));
      baseMembersConsumer.accept(ResourceSeedType.COMPONENT.seedOf(identifier, projectArea));
      baseMembersConsumer.accept(ResourceSeedType.COMPONENT_RESOURCE_SHAPE.seedOf(identifier, projectArea));
      baseMembersConsumer.accept(ResourceSeedType.STREAM_RESOURCE_SHAPE.seedOf(identifier, projectArea));
      baseMembersConsumer.accept(ResourceSeedType.BASELINE_RESOURCE_SHAPE.seedOf(identifier, projectArea));
      // Local configurations are looked up here by the container's ufid, not by its short obid.
      Collection<OslcLocalConfiguration> configurations = new OslcLocalConfigurationDbOperation().getAll(identifier);
      for (OslcLocalConfiguration localConfiguration : configurations) {
        // Each local configuration yields two seeds, the configuration and its selections, both
        // keyed by the configuration's short obid, as its events and its served URI are.
        baseMembersConsumer.accept(ResourceSeedType.CONFIGURATION.seedOf(ObIdUtils.getShortObid(localConfiguration), projectArea));
        baseMembersConsumer.accept(ResourceSeedType.CONFIGURATION_SELECTIONS.seedOf(ObIdUtils.getShortObid(localConfiguration), projectArea));
      }
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
    }
  }

  /**
   * Adds the single PART_RESOURCE_SHAPE seed, keyed by the container's ufid like the component
   * seeds. It runs last, so it is skipped when the part pass throws.
   */
  private void getResourceShapes(Consumer<ResourceSeed> baseMembersConsumer, String projectId) {
    WTContainer container = WindchillObjectUtils.getContainer(projectId);
    baseMembersConsumer.accept(ResourceSeedType.PART_RESOURCE_SHAPE.seedOf(ObIdUtils.getUfid(container), Optional.of(ObIdUtils.getShortObid(projectId))));
  }
}
