package com.dorlenex.oslc.broker.process;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.broker.internal.process.services.Domains;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.am.model.ArchitectureResource;
import com.dorlenex.oslc.domain.cm.model.ChangeRequest;
import com.dorlenex.oslc.domain.config.model.ChangeSet;
import com.dorlenex.oslc.domain.qm.model.TestCase;
import com.dorlenex.oslc.domain.qm.model.TestExecutionRecord;
import com.dorlenex.oslc.domain.qm.model.TestPlan;
import com.dorlenex.oslc.domain.qm.model.TestResult;
import com.dorlenex.oslc.domain.qm.model.TestScript;
import com.dorlenex.oslc.domain.rm.model.Requirement;
import com.dorlenex.oslc.domain.rm.model.RequirementCollection;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.query.Query;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An artifact resolver offers services to resolve and query artifacts contributing to a process domain.
 */
public abstract class BrokerArtifactResolver extends ApplicationArtifactResolver {

  private static final Logger LOGGER = LoggerFactory.getLogger(BrokerArtifactResolver.class);

  /**
   * Resolve an artifact from its identifier, knowing its resource type.
   * 
   * @param artifactId
   *            The unique identifier of the artifact to resolve.
   * @param resourceType
   *            The resource type in an OSLC domain.
   * @return The resolved artifact, or empty if no artifact is resolved.
   */
  public abstract Optional<ApplicationArtifact> resolveArtifact(String artifactId, ResourceType resourceType);

  @Override
  public Optional<ApplicationArtifact> resolveArtifact(URI resourceLocation) {
    // Only URIs under the broker's own context are handled. Anything else is rejected with 400
    // before the path is parsed.
    if (!Broker.getInstance().getContextLocation().equals(Uris.getContext(resourceLocation))) {
      // not a local resource
      String message = NLS.bind("The resource does not belong to the application");
      OslcError error = OslcErrors.badRequest(Errors.BrokerArtifactResolver_NON_LOCAL_RESOURCE, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }

    // guess domain and resource type
    String[] pathSegments = null;
    // The leading "/" yields an empty first segment, and trailing empty segments are dropped. For
    // example, "/ctx/rm/requirements/42" gives ["", "ctx", "rm", "requirements", "42"].
    if (Strings.nonEmpty(resourceLocation.getPath())) {
      pathSegments = resourceLocation.getPath().split("/");
    }
    // Exactly five segments: empty, context, domain, resource type and artifact ID. A deeper
    // context path or extra segments fall through to the error below.
    if (pathSegments != null && pathSegments.length == 5) {
      String domainId = pathSegments[2];
      String resourceTypeId = pathSegments[3];
      String artifactId = pathSegments[4];

      // Both IDs come straight from the URI path. Domains resolves them against the supported
      // domains and types.
      Domain domain = Domains.resolveSupportedDomain(domainId);
      ResourceType resourceType = Domains.resolveSupportedResourceType(domain, resourceTypeId);

      // Empty when the subclass finds no artifact, which is distinct from the malformed URI error
      // below.
      return resolveArtifact(artifactId, resourceType);
    }
    // Reached for an empty path or any segment count other than five.
    String message = NLS.bind("The URL does not match a known type of resource");
    OslcError error = OslcErrors.badRequest(Errors.BrokerArtifactResolver_UNKNOWN_RESOURCE_FORMAT, message).build();
    throw OslcResponses.of(error, LOGGER).buildException();
  }

  /**
   * Creates a new instance of adapter associated to the artifact instance passed as parameter.
   * 
   * @param artifact
   *            identifies the artifact represented by the adapter.
   * @return A new adapter instance that can manage the represented artifact.
   */
  public abstract <T extends IExtendedResource> ArtifactAdapter<T> getArtifactAdapter(ApplicationArtifact artifact);

  /**
   * Provides the URI where to access artifact resources managed by broker.
   * 
   * @param containerId
   *            the ID of the source-tool specific container where artifacts may be located, or null if no specific location is needed.
   * @param resourceType
   *            The resource type of the artifact
   */
  public abstract URI getArtifactHome(String containerId, ResourceType resourceType);

  public Class<? extends IExtendedResource> getResourceClass(ResourceType resourceType) {
    // A null resourceType throws NullPointerException here. A new ResourceType constant needs its
    // own case, or it falls to the default.
    switch (resourceType) {
    case ARCHITECTURE_RESOURCE:
      return ArchitectureResource.class;
    case CHANGE_REQUEST:
      return ChangeRequest.class;
    case CHANGE_SET:
      return ChangeSet.class;
    case DELIVERABLE:
      return Deliverable.class;
    case REQUIREMENT:
      return Requirement.class;
    case REQUIREMENT_COLLECTION:
      return RequirementCollection.class;
    case TEST_CASE:
      return TestCase.class;
    case TEST_EXECUTION_RECORD:
      return TestExecutionRecord.class;
    case TEST_PLAN:
      return TestPlan.class;
    case TEST_RESULT:
      return TestResult.class;
    case TEST_SCRIPT:
      return TestScript.class;
    default:
      // Reached only for types with no model class mapping.
      throw new IllegalStateException("Unknown resource type: " + resourceType);
    }
  }

  public abstract ResponseInfoCollection<ApplicationArtifact> queryArtifacts(String containerId, ResourceType resourceType, Query query);
}
