package com.dorlenex.oslc.server.process.deliverables;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.core.process.model.LinkType;

import java.net.URI;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A singleton store used to customize the mapping between OSLC CM links and {@link DeliverableType}.
 */
public class DeliverableTypeMappingStore {

	private static final Logger LOGGER = LoggerFactory.getLogger(DeliverableTypeMappingStore.class);
	private static DeliverableTypeMappingStore instance;

	/**
	 * Gets the singleton instance. When none has been explicitly set, returns the default store, which provides the default
	 * mapping between OSLC CM links and {@link DeliverableType}.
	 * 
	 * @return a non-null store instance
	 * @see #setInstance(DeliverableTypeMappingStore)
	 */
	public static synchronized DeliverableTypeMappingStore getInstance() {
		// The default store is created lazily and then kept. After setInstance(null), the next
		// call builds a fresh default.
		if (instance == null) {
			instance = new DeliverableTypeMappingStore();
			LOGGER.debug("Using default DeliverableTypeMappingStore with standard mapping.");
		}
		return instance;
	}

	/**
	 * Sets the singleton instance. Passing null will reset the default store instance.
	 * 
	 * @param instance
	 *            the store instance, or null to reset.
	 * @see #getInstance()
	 */
	public static synchronized void setInstance(DeliverableTypeMappingStore instance) {
		// Both accessors share the class lock, so a get never sees a half-made swap.
		DeliverableTypeMappingStore.instance = instance;
	}

	/**
	 * Gets the {@link DeliverableType} for a resource type and link type.
	 * <p>
	 * <b>NOTE: only the default mapping is supported for now and this implementation always returns the default mapping.</b>
	 * 
	 * @param projectAreaId
	 *            the project area identifier
	 * @param resourceType
	 *            the resource type
	 * @param linkType
	 *            the link type
	 * @return the deliverable type or empty when no deliverable applies
	 * @throws DeliverableTypeMappingStoreException
	 *             in case of failure
	 */
	public Optional<DeliverableType> getDeliverableType(String projectAreaId, URI resourceType, URI linkType)
			throws DeliverableTypeMappingStoreException {

		// resourceType must not be null. Matching is exact string equality on the URI text, so an
		// equivalent URI written differently yields empty.
		switch (resourceType.toString()) {

		//
		// Change Management
		//
		case "http://open-services.net/ns/cm#ChangeRequest":
			// Only Change Requests consult the link type. For example, cm#ChangeRequest with
			// cm#implementsRequirement gives PLANNED_FOR, while an unlisted link gives empty.
			return getChangeRequestDeliverableType(linkType);

		//
		// Quality Management
		//
		case "http://open-services.net/ns/qm#TestCase":
		// For these QM types the link type is ignored, so every link maps to the same deliverable
		// type.
		case "http://open-services.net/ns/qm#TestScript":
			return Optional.of(DeliverableType.PLANNED_FOR);

		case "http://open-services.net/ns/qm#TestExecutionRecord":
		case "http://open-services.net/ns/qm#TestResult":
		case "http://open-services.net/ns/qm#TestPlan":
			return Optional.of(DeliverableType.FOUND_IN);

		default:
			return Optional.empty();
		}
	}

	/**
	 * Gets the {@link DeliverableType} for a Change Request and link type.
	 * <p>
	 * <b>NOTE: only the default mapping is supported for now and this implementation always returns the default mapping.</b>
	 * 
	 * @param linkType
	 *            the link type
	 * @return the deliverable type or empty when no deliverable applies
	 */
	private Optional<DeliverableType> getChangeRequestDeliverableType(URI linkType) {
		switch (linkType.toString()) {
		// Planned For
		case "http://open-services.net/ns/cm#implementsRequirement":
		case "http://open-services.net/ns/cm#tracksRequirement":
		case "http://open-services.net/ns/cm#testedByTestCase":
			return Optional.of(DeliverableType.PLANNED_FOR);

		// Found In
		case "http://open-services.net/ns/cm#affectsRequirement":
		case "http://open-services.net/ns/cm#affectsTestResult":
		case "http://open-services.net/ns/cm#relatedArchitectureElement":
		case "http://open-services.net/ns/cm#blocksTestExecutionRecord":
		case "http://open-services.net/ns/cm#relatedTestPlan":
		case "http://open-services.net/ns/cm#relatedTestCase":
		case "http://open-services.net/ns/cm#relatedTestScript":
		case "http://open-services.net/ns/cm#relatedTestExecutionRecord":
			return Optional.of(DeliverableType.FOUND_IN);

		default:
			return Optional.empty();
		}

	}

	/**
	 * Collects the link types that match a resource type and their corresponding {@link DeliverableType}.
	 * 
	 * @param projectAreaId
	 *            the project area identifier
	 * @param resourceType
	 *            the resource type
	 * @param consumer
	 *            the consumer receiving the link type and deliverable type for each match
	 * @throws DeliverableTypeMappingStoreException
	 *             in case of failure
	 */
	public void collectDeliverableTypes(String projectAreaId, URI resourceType, BiConsumer<URI, DeliverableType> consumer)
			throws DeliverableTypeMappingStoreException {

		// A CancellationException from the enumeration or the consumer ends collection quietly.
		// Pairs already passed to the consumer stand, and no exception reaches the caller.
		try {
			// Each link type whose source range covers resourceType is looked up. Only link types
			// with a mapping reach the consumer, keyed by the link's property definition URI.
			for (LinkType linkType : LinkType.forSourceRange(resourceType)) {
				getDeliverableType(projectAreaId, resourceType, linkType.getPropertyDefinition())
						.ifPresent(deliverableType -> consumer.accept(linkType.getPropertyDefinition(), deliverableType));
			}
		} catch (CancellationException e) {
			// cancelled
		}
	}

}
