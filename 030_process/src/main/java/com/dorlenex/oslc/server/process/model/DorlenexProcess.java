/*
 * Defines the process vocabulary as string constants for resource types and properties, each made
 * by appending a local name to NAMESPACE_URI, and exposes one shared Namespace instance for
 * building QNames in that namespace. The nested GenericEntities helpers wrap result collections
 * first in a ResponseInfoCollection and then in a JAX-RS GenericEntity. A resource method can then
 * return a typed list of link types, resource types, usages, association types or link decorators,
 * and the entity writer still sees the full generic type. Overloads that take a plain Collection
 * build the ResponseInfoCollection first and delegate to the matching ResponseInfoCollection
 * overload.
 */
package com.dorlenex.oslc.server.process.model;

import com.dorlenex.oslc.core.model.Namespace;

import jakarta.ws.rs.core.GenericEntity;

import java.util.Collection;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;

/**
 * Extends Namespace with a fixed URI and prefix; the private constructor and the eagerly created
 * INSTANCE make getInstance the single way to reach an object of this class.
 */
public class DorlenexProcess extends Namespace {
	/**
	 * Ends in '#', so every constant below is this URI plus a fragment, for example TYPE_LINK_TYPE
	 * is this URI followed by LinkType.
	 */
	public static final String NAMESPACE_URI = "http://www.dorlenex.com/ns/process#";
	/**
	 * Handed to the Namespace superclass together with NAMESPACE_URI when the single instance is
	 * built.
	 */
	public static final String NAMESPACE_PREFIX = "dorlenex_process";
	// resource types:
	public static final String TYPE_ASSOCIATION_TYPE = NAMESPACE_URI + "AssociationType";
	public static final String TYPE_CONTAINER_SCOPE = NAMESPACE_URI + "ContainerScope";
	public static final String TYPE_CONFIGURATION_TRACE = NAMESPACE_URI + "ConfigurationTrace";
	public static final String TYPE_CONFIGURATION_TRACE_STEP = NAMESPACE_URI + "ConfigurationTraceStep";
	public static final String TYPE_DOMAIN = NAMESPACE_URI + "Domain";
	public static final String TYPE_ICON_LINK_DECORATOR = NAMESPACE_URI + "IconLinkDecorator";
	public static final String TYPE_LINK_ATTRIBUTE = NAMESPACE_URI + "LinkAttribute";
	public static final String TYPE_LINK_TYPE = NAMESPACE_URI + "LinkType";
	public static final String TYPE_RESOURCE_TYPE_SCOPE = NAMESPACE_URI + "ResourceTypeScope";
	public static final String TYPE_LINKING_CONTEXT = NAMESPACE_URI + "LinkingContext";
	public static final String TYPE_LINKING_RAW_RESOURCES = NAMESPACE_URI + "LinkingRawResources";
	public static final String TYPE_LINKING_SCOPE = NAMESPACE_URI + "LinkingScope";
	public static final String TYPE_LINKING_SCOPE_VALIDATION = NAMESPACE_URI + "LinkingScopeValidation";
	public static final String TYPE_LINKING_SCREENING_CONTEXT = NAMESPACE_URI + "LinkingScreeningContext";
	public static final String TYPE_LINKING_TARGET = NAMESPACE_URI + "LinkingTarget";
	public static final String TYPE_LINKS_APPEARANCE = NAMESPACE_URI + "LinksAppearance";
	public static final String TYPE_LINK_DECORATOR = NAMESPACE_URI + "LinkDecorator";
	public static final String TYPE_LINK_SET = NAMESPACE_URI + "LinkSet";
	public static final String TYPE_RESOURCE_TYPE = NAMESPACE_URI + "ResourceType";
	public static final String TYPE_TAG_LINK_DECORATOR = NAMESPACE_URI + "TagLinkDecorator";
	/**
	 * The local name here is Usage, not UsageType, so code matching on the string must use Usage.
	 */
	public static final String TYPE_USAGE_TYPE = NAMESPACE_URI + "Usage";
	// properties:
	public static final String PROPERTY_ARTIFACT_ID = NAMESPACE_URI + "artifactId";
	public static final String PROPERTY_ARTIFACT_TYPE_ID = NAMESPACE_URI + "artifactTypeId";
	public static final String PROPERTY_ASSOCIATION_DIRECTION = NAMESPACE_URI + "associationDirection";
	public static final String PROPERTY_ASSOCIATION_TYPE = NAMESPACE_URI + "associationType";
	public static final String PROPERTY_BACKLINK_PROPERTY_DEFINITION = NAMESPACE_URI + "backlinkPropertyDefinition";
	public static final String PROPERTY_CHILD = NAMESPACE_URI + "child";
	public static final String PROPERTY_CONFIGURATION_TRACE = NAMESPACE_URI + "configurationTrace";
	public static final String PROPERTY_CONFIGURATION_TRACE_STEP = NAMESPACE_URI + "configurationTraceStep";
	public static final String PROPERTY_CONTAINER_ID = NAMESPACE_URI + "containerId";
	public static final String PROPERTY_CONTAINER_SCOPE = NAMESPACE_URI + "containerScope";
	public static final String PROPERTY_DELIVERABLE_TYPE = NAMESPACE_URI + "deliverableType";
	public static final String PROPERTY_DISABLED = NAMESPACE_URI + "disabled";
	public static final String PROPERTY_FOUND_IN_CONTEXT = NAMESPACE_URI + "foundInContext";
	public static final String PROPERTY_IS_DEFAULT = NAMESPACE_URI + "isDefault";
	public static final String PROPERTY_LINK_ATTRIBUTE = NAMESPACE_URI + "linkAttribute";
	public static final String PROPERTY_LINK_DECORATOR = NAMESPACE_URI + "linkDecorator";
	public static final String PROPERTY_LINK_DIRECTION = NAMESPACE_URI + "linkDirection";
	public static final String PROPERTY_LINK_TYPE = NAMESPACE_URI + "linkType";
	public static final String PROPERTY_LINKING_TYPE = NAMESPACE_URI + "linkingType";
	public static final String PROPERTY_LINKING_RESOURCE = NAMESPACE_URI + "linkingResource";
	public static final String PROPERTY_MISSING_CREATION_DIALOGS_CAUSE = NAMESPACE_URI + "missingCreationDialogsCause";
	public static final String PROPERTY_MISSING_CREATION_DIALOGS_HINT = NAMESPACE_URI + "missingCreationDialogsHint";
	public static final String PROPERTY_MISSING_SELECTION_DIALOGS_CAUSE = NAMESPACE_URI + "missingSelectionDialogsCause";
	public static final String PROPERTY_MISSING_SELECTION_DIALOGS_HINT = NAMESPACE_URI + "missingSelectionDialogsHint";
	public static final String PROPERTY_PARENT = NAMESPACE_URI + "parent";
	public static final String PROPERTY_PLANNED_FOR_CONTEXT = NAMESPACE_URI + "plannedForContext";
	public static final String PROPERTY_PROVIDES_CREATION = NAMESPACE_URI + "providesCreation";
	public static final String PROPERTY_PROVIDES_SELECTION = NAMESPACE_URI + "providesSelection";
	public static final String PROPERTY_SOURCE_DOMAIN = NAMESPACE_URI + "sourceDomain";
	public static final String PROPERTY_SOURCE_RANGE = NAMESPACE_URI + "sourceRange";
	public static final String PROPERTY_TARGET_DOMAIN = NAMESPACE_URI + "targetDomain";
	public static final String PROPERTY_TARGET_RANGE = NAMESPACE_URI + "targetRange";

	// singleton
	private static final DorlenexProcess INSTANCE = new DorlenexProcess();
	
	/**
	 * Returns the object created during class initialization, so all callers share one instance
	 * and no locking is needed.
	 */
	public static DorlenexProcess getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Shortcut for getInstance().getQName, so callers can build a qualified name in this namespace
	 * from a local part such as linkType without holding the instance.
	 */
	public static QName qname(String localPart) {
		return getInstance().getQName(localPart);
	}
	
	/**
	 * Private so that INSTANCE stays the only object of this class.
	 */
	private DorlenexProcess() {
		super(NAMESPACE_URI, NAMESPACE_PREFIX);
	}

	/**
	 * Holds static factories only; the private constructor blocks instantiation.
	 */
	public static class GenericEntities {

		/**
		 * Builds a ResponseInfoCollection with no properties, a total equal to the collection size
		 * and no next page, so a list of 3 items reports total 3 and an empty one reports 0. The
		 * (String) cast on the null next-page argument selects one constructor overload, since a
		 * bare null could match more than one.
		 */
		private static <T> ResponseInfoCollection<T> createResponseInfo(Collection<T> collection) {
			return new ResponseInfoCollection<>(collection, null, collection.size(), (String) null);
		}

		/**
		 * The empty anonymous subclass body is needed: GenericEntity reads the parameterized type
		 * ResponseInfoCollection<LinkType> from this subclass at runtime, which erasure would
		 * otherwise lose before the entity provider chooses a writer.
		 */
		public static GenericEntity<ResponseInfoCollection<LinkType>> forLinkTypes(final ResponseInfoCollection<LinkType> linkTypes){
			return new GenericEntity<ResponseInfoCollection<LinkType>>(linkTypes) {
			};
		}

		/**
		 * Wraps the plain collection with createResponseInfo, so the total is its size, then
		 * delegates to the overload below.
		 */
		public static GenericEntity<ResponseInfoCollection<ResourceType>> forResourceTypes(final Collection<ResourceType> resourceTypes) {
			return forResourceTypes(createResponseInfo(resourceTypes));
		}

		/**
		 * Same anonymous-subclass pattern, keeping ResponseInfoCollection<ResourceType> visible at
		 * runtime.
		 */
		public static GenericEntity<ResponseInfoCollection<ResourceType>> forResourceTypes(final ResponseInfoCollection<ResourceType> resourceTypes) {
			return new GenericEntity<ResponseInfoCollection<ResourceType>>(resourceTypes) {
			};
		}

		/**
		 * Wraps the usages with their size as total, then delegates to the ResponseInfoCollection
		 * overload.
		 */
		public static GenericEntity<ResponseInfoCollection<Usage>> forUsages(final Collection<Usage> usages) {
			return forUsages(createResponseInfo(usages));
		}

		public static GenericEntity<ResponseInfoCollection<Usage>> forUsages(final ResponseInfoCollection<Usage> usages) {
			return new GenericEntity<ResponseInfoCollection<Usage>>(usages) {
			};
		}

		/**
		 * Wraps the association types with their size as total, then delegates to the
		 * ResponseInfoCollection overload.
		 */
		public static GenericEntity<ResponseInfoCollection<AssociationType>> forAssociationTypes(final Collection<AssociationType> associationTypes) {
			return forAssociationTypes(createResponseInfo(associationTypes));
		}

		public static GenericEntity<ResponseInfoCollection<AssociationType>> forAssociationTypes(final ResponseInfoCollection<AssociationType> associationTypes) {
			return new GenericEntity<ResponseInfoCollection<AssociationType>>(associationTypes) {
			};
		}

		/**
		 * Wraps the decorators with their size as total, then delegates to the
		 * ResponseInfoCollection overload.
		 */
		public static GenericEntity<ResponseInfoCollection<LinkDecorator>> forLinkDecorators(final Collection<LinkDecorator> linkDecorators) {
			return forLinkDecorators(createResponseInfo(linkDecorators));
		}

		public static GenericEntity<ResponseInfoCollection<LinkDecorator>> forLinkDecorators(final ResponseInfoCollection<LinkDecorator> linkDecorators) {
			return new GenericEntity<ResponseInfoCollection<LinkDecorator>>(linkDecorators) {
			};
		}

		/**
		 * Private so the helper class is never instantiated.
		 */
		private GenericEntities() {
		}

	}

}
