/*
 * Decides which resource, association and link types the application handles, and from them which
 * domains, acting as the Predicate that the model enums' supportedValues methods filter with. A
 * single shared instance is created lazily as a scope holding every constant, or replaced through
 * setInstance. Scopes are built with Builder, which adds the back association of each chosen
 * association and the back link of each chosen link, and which requires all three kinds to be
 * configured before build.
 */
package com.dorlenex.oslc.core.process.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Defines a scope of supported process model elements. Process scope allows to exclude input or output of related elements
 * not expected by the application.
 */
public class ProcessScope implements Predicate<Object> {

	private static ProcessScope instance;

	/**
	 * Synchronized so two first callers cannot each build a complete scope. After
	 * setInstance(null), the next call builds the complete scope again.
	 */
	public static synchronized ProcessScope getInstance() {
		if (instance == null) {
			instance = createCompleteScope();
		}
		return instance;
	}

	/**
	 * Allows to change the scope. However, this method should be called before any operation on the previous instance is done.
	 * Otherwise, result can be unpredictable.
	 * @param scope The new scope.
	 */
	public static synchronized void setInstance(ProcessScope scope) {
		instance = scope;
	}

	private static ProcessScope createCompleteScope() {
		// association here adds no links. The link call covers every LinkType.
		return ProcessScope.builder().resource(ResourceType.values()).association(AssociationType.values()).link(LinkType.values()).build();
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		/**
		 * These stay null until the matching method is first called, so build can tell "never
		 * configured" from "configured empty". Calling resource() with no arguments is enough to
		 * pass its check.
		 */
		private Set<ResourceType> resourceTypes;
		private Set<AssociationType> associationTypes;
		private Set<LinkType> linkTypes;

		private Builder() {
			// do nothing
		}

		public Builder resource(ResourceType ... resourceTypes) {
			if (this.resourceTypes == null) {
				this.resourceTypes = new HashSet<ResourceType>();
			}
			this.resourceTypes.addAll(Arrays.asList(resourceTypes));
			return this;
		}

		public Builder association(AssociationType ... associationTypes) {
			return association(false, associationTypes);
		}

		public Builder associationAndLinks(AssociationType ... associationTypes) {
			return association(true, associationTypes);
		}

		/**
		 * Adds each given type along with its back association. With includeLinks it also adds
		 * every LinkType whose association types contain either end, plus that link's back link.
		 * The link set is created even when no link matches, so associationAndLinks alone
		 * satisfies the link check in build.
		 */
		private Builder association(boolean includeLinks, AssociationType ... associationTypes) {
			if (this.associationTypes == null) {
				this.associationTypes = new HashSet<AssociationType>();
			}
			if (includeLinks && (linkTypes == null)) {
				linkTypes = new HashSet<LinkType>();
			}

			for (AssociationType associationType : associationTypes) {
				this.associationTypes.add(associationType);
				this.associationTypes.add(associationType.getBackAssociation());

				if (includeLinks) {
					for (LinkType linkType : LinkType.values()) {
						if (linkType.getAssociationTypes().contains(associationType) || linkType.getAssociationTypes().contains(associationType.getBackAssociation())) {
							linkAndBackLink(linkType);
						}
					}
				}
			}

			return this;
		}

		public Builder link(LinkType ... linkTypes) {
			if (this.linkTypes == null) {
				this.linkTypes = new HashSet<LinkType>();
			}

			for (LinkType linkType : linkTypes) {
				linkAndBackLink(linkType);
			}

			return this;
		}

		/**
		 * Adds the link and, when getBacklink is present, its back link, so a scope holding a link
		 * also holds its reverse.
		 */
		private Builder linkAndBackLink(LinkType linkType) {
			if (linkTypes == null) {
				linkTypes = new HashSet<LinkType>();
			}

			linkTypes.add(linkType);

			Optional<LinkType> backLink = linkType.getBacklink();
			if (backLink.isPresent()) {
				linkTypes.add(backLink.get());
			}

			return this;
		}

		/**
		 * Throws IllegalStateException for the first kind never configured, checked in the order
		 * resource, association, link.
		 */
		public ProcessScope build() throws IllegalStateException {
			if (resourceTypes == null) {
				throw new IllegalStateException("Resource types were not configured"); //$NON-NLS-1$
			}

			if (associationTypes == null) {
				throw new IllegalStateException("Association types were not configured"); //$NON-NLS-1$
			}

			if (linkTypes == null) {
				throw new IllegalStateException("Link types were not configured"); //$NON-NLS-1$
			}

			return new ProcessScope(resourceTypes, associationTypes, linkTypes);
		}
	}

	private final Set<ResourceType> resourceTypes;
	private final Set<AssociationType> associationTypes;
	private final Set<LinkType> linkTypes;

	/**
	 * Copies the builder's sets, so calls on the builder after build leave this scope unchanged.
	 */
	private ProcessScope(Set<ResourceType> resourceTypes, Set<AssociationType> associationTypes, Set<LinkType> linkTypes) {
		this.resourceTypes = new HashSet<ResourceType>(resourceTypes);
		this.associationTypes = new HashSet<AssociationType>(associationTypes);
		this.linkTypes = new HashSet<LinkType>(linkTypes);
	}

	public boolean contains(Domain domain) {
		// A domain is in scope when at least one of its resource types is. With only DELIVERABLE
		// configured, CHANGE_MANAGEMENT is in scope even though CHANGE_REQUEST is not.
		return ResourceType.forDomain(domain).stream().anyMatch(resourceTypes::contains);
	}

	public boolean contains(ResourceType type) {
		return resourceTypes.contains(type);
	}

	public boolean contains(AssociationType type) {
		return associationTypes.contains(type);
	}

	public boolean contains(LinkType type) {
		return linkTypes.contains(type);
	}

	@Override
	public boolean test(Object object) {
		if (object instanceof Domain) {
			return contains((Domain) object);
		} else if (object instanceof ResourceType) {
			return contains((ResourceType) object);
		} else if (object instanceof AssociationType) {
			return contains((AssociationType) object);
		} else if (object instanceof LinkType) {
			return contains((LinkType) object);
		} else {
			return false;
		}
	}

}
