package com.dorlenex.oslc.broker.internal.process.services;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.core.process.model.ProcessScope;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.types.DomainProjectAreas;
import com.dorlenex.solstice.core.util.NLS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Domains {

  private static final Logger LOGGER = LoggerFactory.getLogger(Domains.class);

  public static final String PATH_AM = "am";
  public static final String PATH_CONFIG = "config";
  public static final String PATH_CM = "cm";
  public static final String PATH_QM = "qm";
  public static final String PATH_RM = "rm";
  public static final String PATH_SCM = "scm";

  private static Map<String, Domain> supportedDomains;
  private static Boolean multipleDomains;
  private static Map<String, ResourceType> supportedResourceTypes;

  /**
   * Lazily fills the cache once. The map is assigned before it is filled, but callers only reach
   * it through this synchronized method, so no caller sees a partial map.
   */
  private synchronized static Map<String, Domain> getSupportedDomainsMap() {
    if (supportedDomains == null) {
      supportedDomains = new HashMap<>();

      // We compute the supported domains based on the supported resource types
      Set<Domain> domains = ResourceType.supportedValues().stream()
        .map(ResourceType::getDomain)
        .collect(Collectors.toCollection(HashSet::new));

      // Software Configuration Management domain is added separately when applicable
      addScmIfApplicable(domains);

      // Keys are path identifiers such as "am" or "rm", so callers resolve domains by the same
      // value used in paths.
      domains.forEach(d -> supportedDomains.put(getIdentifier(d), d));
    }
    return supportedDomains;
  }

  /**
   * The returned view cannot be modified, but it follows the cached map.
   */
  public static Collection<Domain> getSupportedDomains() {
    return Collections.unmodifiableCollection(getSupportedDomainsMap().values());
  }

  /**
   * A null or unknown identifier finds no entry, so it is rejected as a bad request rather than
   * returning null.
   */
  public static Domain resolveSupportedDomain(String domainId) {
    Domain domain = getSupportedDomainsMap().get(domainId);
    if (domain != null) {
      return domain;
    }

    // No domain found, throw error now
    String message = NLS.bind("The OSLC domain is unsupported: {0}", domainId);
    OslcError error = OslcErrors.badRequest(Errors.Domains_UNSUPPORTED_DOMAIN, message).build();
    throw OslcResponses.of(error, LOGGER).buildException();
  }

  public static String getIdentifier(Domain domain) {
    // Passing a null domain to this switch throws NullPointerException.
    return switch (domain) {
      case ARCHITECTURE_MANAGEMENT -> PATH_AM;
      case CHANGE_MANAGEMENT -> PATH_CM;
      case CONFIGURATION_MANAGEMENT -> PATH_CONFIG;
      case QUALITY_MANAGEMENT -> PATH_QM;
      case REQUIREMENT_MANAGEMENT -> PATH_RM;
      case SOFTWARE_CONFIGURATION_MANAGEMENT -> PATH_SCM;
      default -> throw new IllegalStateException("Unknown domain: " + domain);
    };
  }

  /**
   * Tells if multiple domains are supported by the broker, such as RM and QM for instance. Change Management combined
   * with Software Configuration Management counts as a single domain.
   *
   * @return {@code true} if multiple domains are supported
   */
  public synchronized static boolean isMultipleDomains() {
    // Null means not yet computed; the result is cached after the first call.
    if (multipleDomains == null) {
      // By default, a single domain is considered
      multipleDomains = false;

      Collection<Domain> domains = getSupportedDomains();
      // With zero or one supported domain the answer stays false.
      if (domains.size() > 1) {
        // Change Management along with Software Configuration Management is not considered as multiple domains
        Set<Domain> supportedDomains = new HashSet<>(domains);
        Set<Domain> knownDomains = Set.of(Domain.CHANGE_MANAGEMENT, Domain.SOFTWARE_CONFIGURATION_MANAGEMENT);
        // Only the exact pair counts as one domain. For example, {CM, SCM} gives false, while {CM,
        // SCM, RM} and {RM, QM} give true.
        multipleDomains = !supportedDomains.equals(knownDomains);
      }
    }
    return multipleDomains;
  }

  private synchronized static Map<String, ResourceType> getSupportedResourceTypesMap() {
    if (supportedResourceTypes == null) {
      // Keys are identifiers such as "test-case". toMap throws IllegalStateException if two types
      // share an identifier, and getIdentifier throws for an unlisted type.
      supportedResourceTypes = ResourceType.supportedValues().stream()
        .collect(Collectors.toMap(Domains::getIdentifier, Function.identity()));
    }
    return supportedResourceTypes;
  }

  public static ResourceType resolveSupportedResourceType(Domain domain, String typeId) {
    // The type is resolved first, so an unknown type is reported as unsupported before any domain
    // mismatch is checked.
    ResourceType resourceType = resolveSupportedResourceType(typeId);
    if (domain != resourceType.getDomain()) {
      String message = NLS.bind("The resource type {0} does not belong to {1} domain", typeId, domain.getURI());
      OslcError error = OslcErrors.badRequest(Errors.Domains_INVALID_RESOURCE_TYPE, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
    return resourceType;
  }

  public static ResourceType resolveSupportedResourceType(String typeId) {
    ResourceType resourceType = getSupportedResourceTypesMap().get(typeId);
    if (resourceType != null) {
      return resourceType;
    }

    // No resource type found, reject it
    String message = NLS.bind("The resource type {0} does not exist or is not supported", typeId);
    OslcError error = OslcErrors.badRequest(Errors.Domains_UNSUPPORTED_RESOURCE_TYPE, message).build();
    throw OslcResponses.of(error, LOGGER).buildException();
  }

  public static String getIdentifier(ResourceType resourceType) {
    return switch (resourceType) {
      case ARCHITECTURE_RESOURCE -> "architecture-resource";
      case CHANGE_REQUEST -> "change-request";
      case CHANGE_SET -> "change-set";
      case DELIVERABLE -> "deliverable";
      case REQUIREMENT -> "requirement";
      case REQUIREMENT_COLLECTION -> "requirement-collection";
      case TEST_CASE -> "test-case";
      case TEST_EXECUTION_RECORD -> "test-execution-record";
      case TEST_PLAN -> "test-plan";
      case TEST_RESULT -> "test-result";
      case TEST_SCRIPT -> "test-script";
      default -> throw new IllegalStateException("Unknown resource type: " + resourceType);
    };
  }

  public static <T extends IExtendedResource> T createResource(Class<? extends T> resourceClass) {
    try {
      // Requires an accessible no-argument constructor. Any reflective failure is a server error,
      // not a bad request.
      return resourceClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      String message = NLS.bind("The resource class {0} cannot be instantiated", resourceClass);
      OslcError error = OslcErrors.serverError(Errors.Domains_INVALID_RESOURCE_CLASS, message).cause(e).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }

  public static Collection<Domain> getEnabledDomains() {
    Map<Domain, Set<String>> mappedDomains = DomainProjectAreas.get();

    // Keys are the domains that are mapped to at least one project area
    Set<Domain> domains = new HashSet<>(mappedDomains.keySet());

    // Software Configuration Management domain is applicable without any project area mapping
    addScmIfApplicable(domains);

    return domains;
  }

  public static Collection<Domain> getEnabledDomains(ProjectArea projectArea) {
    Map<Domain, Set<String>> mappedDomains = DomainProjectAreas.get();

    // Keys are the domains that map this project area
    List<Domain> domains = new ArrayList<>(mappedDomains.entrySet().stream()
      .filter(e -> e.getValue().contains(projectArea.getIdentifier()))
      .map(Map.Entry::getKey)
      .toList());

    // Software Configuration Management domain is applicable without any project area mapping
    addScmIfApplicable(domains);

    return domains;
  }

  private static void addScmIfApplicable(Collection<Domain> domains) {
    // Software Configuration Management domain is applicable when the deliverable resource type is active
    if (ProcessScope.getInstance().contains(ResourceType.DELIVERABLE)) {
      domains.add(Domain.SOFTWARE_CONFIGURATION_MANAGEMENT);
    }
  }

  // Prevent instantiation
  private Domains() {
    super();
  }
}
