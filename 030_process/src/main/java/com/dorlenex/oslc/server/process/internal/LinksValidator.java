/*
 * Decides whether link properties and their values may be written to a resource, and strips labels
 * from accepted Link values. The link types known system-wide, and those offered by the source
 * ranges, are read lazily from the linking types store, with built-in defaults used when the store
 * fails. isValidDefinition first rejects known link types the source ranges don't offer. In strict
 * linking mode, isValidValue then requires the target URI to resolve to a friend, the link type to
 * have an enabled target type in the scheme policy, and a project area association pointing at the
 * same friend root services. Non-link properties always pass.
 */
package com.dorlenex.oslc.server.process.internal;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.oauth.Friends;
import com.dorlenex.oslc.core.util.Sanitizers;
import com.dorlenex.oslc.server.process.LinkingTypesStore;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.ResourceDiff;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicies;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.model.ResourceType;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicySet;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validator of link properties.
 */
public class LinksValidator implements ResourceDiff.PropertyValidator {

	private static final Logger LOGGER = LoggerFactory.getLogger(LinksValidator.class);

	/**
	 * Static utility to sanitize a link.
	 * 
	 * @param link           the link to sanitize, never null
	 * @param privateLinking indicates if the link is private, in which case no label is allowed
	 */
	public static void sanitizeLink(Link link, boolean privateLinking) {
		// With private linking the label is always dropped; otherwise a null or empty label is
		// left untouched, and a non-empty one has non-printable characters removed (the supplier
		// names the link for messages) before non-breaking spaces are processed.
		if (privateLinking) {
			link.setLabel(null);
		} else if (Strings.nonEmpty(link.getLabel())) {
			link.setLabel(Sanitizers.withContext(Sanitizers.NON_PRINTABLE_CHARACTERS) //
					.apply(link.getLabel(), () -> "link label of " + link.getValue()));
			link.setLabel(Sanitizers.NON_BREAKING_SPACES.apply(link.getLabel()));
		}
	}

	/**
	 * Not final: on first use it is replaced by an offline provider built from its friend list,
	 * and friendProviderCached records that this has happened.
	 */
	private FriendProvider friendProvider;
	private boolean friendProviderCached;
	private final List<URI> sourceRanges;
	private final boolean strictLinking;
	private final boolean privateLinking;
	private final ProcessSchemePolicySet policies;
	private final Collection<ProjectAreaAssociation> associations; // Non-null list of associations linking the source domain to at least one of the sourceRanges domain(s)
	/**
	 * Both caches stay null until first needed and are then kept for the life of this validator,
	 * even when they were filled from fallback defaults.
	 */
	private Set<URI> knownLinkTypes;
	private Map<URI, LinkType> supportedLinkTypes;

	public LinksValidator(FriendProvider friendProvider, boolean strictLinking, boolean privateLinking, ProcessSchemePolicySet policies, Collection<ProjectAreaAssociation> associations, List<URI> sourceRanges) {
		this.friendProvider = Objects.requireNonNull(friendProvider, "Friend provider must not be null");
		this.sourceRanges = Objects.requireNonNull(sourceRanges, "Source ranges must not be null");
		this.strictLinking = strictLinking;
		this.privateLinking = privateLinking;
		this.policies = Objects.requireNonNull(policies, "Policies must not be null");
		this.associations = Objects.requireNonNull(associations, "Associations must not be null");
	}

	private FriendProvider getFriendProvider() {
		// The constructor's provider is asked for its friends only once; every later lookup by URI
		// uses the built copy.
		if (!friendProviderCached) {
			// this provider works offline: cache the information as it will be reasked a lot
			this.friendProvider = Friends.createFriendProvider(friendProvider.getFriends());
			this.friendProviderCached = true;
		}
		return this.friendProvider;
	}

	@Override
	public boolean isValidDefinition(URI propertyDefinition) {
		// A known link type the source ranges don't offer is rejected whether or not linking is
		// strict.
		boolean isLinkType = isKnownLinkType(propertyDefinition);
		if (isLinkType && !isSupportedLinkType(propertyDefinition)) {
			LOGGER.trace("Link {} rejected for strict linking and unsupported link type", propertyDefinition);
			return false;
		}
		// In strict mode an empty association list means no link value could ever pass
		// isValidAssociation, so the definition itself is refused.
		if (isLinkType && strictLinking && associations.isEmpty()) {
			LOGGER.trace("Link {} rejected for strict linking and no associations", propertyDefinition);
			return false;
		}
		// Properties that are not known link types are left to the other validators.
		return true;
	}

	@Override
	public boolean isValidValue(URI propertyDefinition, Object value) {

		// Values of non-link properties are accepted without checks.
		if (isKnownLinkType(propertyDefinition)) {
			URI target;
			if (value instanceof Link) {
				Link link = (Link) value;
				target = link.getValue();
				// The label is sanitized in place before any strict check, so a Link that is then
				// rejected has still been modified.
				sanitizeLink(link, privateLinking);

			} else if (value instanceof URI) {
				target = (URI) value;

			} else {
				LOGGER.trace("Link {} rejected for invalid type of value: {}", propertyDefinition, value);
				return false;
			}
			
			// Outside strict linking any Link or URI value is accepted.
			if (strictLinking) {
				try {
					return isStrictLinkingValidValue(propertyDefinition, target);
				} catch (LinkingTypesStoreException e) {
					LOGGER.warn("Unable to check for strict linking value as an unexpected error occurred while retrieving linking types", e);
					return false;
				}
			}
		}
		return true;
	}

	private boolean isStrictLinkingValidValue(URI propertyDefinition, URI value) throws LinkingTypesStoreException {
		// Checks run in a fixed order and stop at the first failure: target friend, supported link
		// type, target type and scheme policy, then association.
		Optional<Friend> friend = getFriendProvider().getFriend(value);
		if (!friend.isPresent()) { // target OLSC friend must exist
			LOGGER.trace("Link {} rejected for strict linking and no friend corresponding to: {}", propertyDefinition, value);
			return false;
		}

		// Check for a link type supported by the source ranges
		Optional<LinkType> linkType = getSupportedLinkType(propertyDefinition);
		if (!linkType.isPresent()) {
			LOGGER.trace("Link {} rejected for strict linking and unsupported link type", propertyDefinition);
			return false;
		}

		Optional<ResourceType> targetType = linkType.get().getTargetType();
		// Safeguard in case of "No restriction" defined on the link type: no target type found, don't try to check any scheme policy
		if (targetType.isEmpty() || ProcessSchemePolicies.isLinkingResourceWideDisabled(friend.get(), targetType.get(), propertyDefinition, policies)) {
			LOGGER.trace("Link {} rejected for strict linking and link type disabled in scheme policy for friend {} and resource type {}", propertyDefinition,
					friend.get().getRootServices(), linkType.get().getTargetRange());
			return false;
		}

		// all checks are successful, check for valid association
		if (!isValidAssociation(propertyDefinition, friend.get())) {
			LOGGER.trace("Link {} rejected for strict linking and no association corresponding to: {}", propertyDefinition, value);
			return false;
		}
		return true;
	}

	private boolean isValidAssociation(URI propertyDefinition, Friend targetLinkFriend) throws LinkingTypesStoreException {
		// An association matches when any link type derived from its association type has the same
		// property definition, source range and target range as a link type for this property, and
		// its service provider resolves to a friend with the target's root services; the first
		// such association wins, and none yields false.
		Collection<LinkType> forPropertyDefinition = LinkType.forPropertyDefinition(propertyDefinition);

		for (ProjectAreaAssociation association : associations) {
			Collection<LinkType> linkTypes = LinkType.forAssociationType(association.getLinkType());
			if (linkTypes.stream().anyMatch(linkType -> existsEquivalentIn(linkType, forPropertyDefinition))) {
				Optional<Friend> associationFriend = getFriendProvider().getFriend(association.getServiceProvider().getAbout());
				// Friends are compared by root services, not by object identity, so two friend
				// entries with the same root services still match.
				if (associationFriend.isPresent() && targetLinkFriend.getRootServices().equals(associationFriend.get().getRootServices())) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean existsEquivalentIn(LinkType linkType, Collection<LinkType> otherLinkTypes) {
		return otherLinkTypes.stream().anyMatch(otherLinkType -> equivalent(linkType, otherLinkType));
	}

	private static boolean equivalent(LinkType linkType, LinkType otherLinkType) {
		// Objects.equals makes two null ranges count as equal, so link types with no target range
		// still match each other.
		if (Objects.equals(linkType.getPropertyDefinition(), otherLinkType.getPropertyDefinition()) && Objects.equals(linkType.getSourceRange(), otherLinkType.getSourceRange())
				&& Objects.equals(linkType.getTargetRange(), otherLinkType.getTargetRange())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean ignoreOriginalValues() {
		// Link properties are never visible, thus this property is always returning true no matter the subclass implementation
		return true;
	}

	private boolean isKnownLinkType(URI propertyDefinition) {
		Set<URI> linkTypes = getKnownLinkTypes();
		return linkTypes.contains(propertyDefinition);
	}

	private Set<URI> getKnownLinkTypes() {
		// Only property definitions are kept, so membership tests by URI cost one set lookup.
		if (knownLinkTypes == null) {
			try {
				knownLinkTypes = LinkingTypesStore.getInstance().getLinkTypes().stream() //
						.map(LinkType::getPropertyDefinition) //
						.collect(Collectors.toSet());
			} catch (LinkingTypesStoreException e) {
				LOGGER.warn("Unexpected error occurred while retrieving link types, fallback on default OSLC types", e);

				// Get all the defaults (not filtering on source ranges) for known property definitions
				knownLinkTypes = Arrays.stream(com.dorlenex.oslc.core.process.model.LinkType.values()) //
						.map(com.dorlenex.oslc.core.process.model.LinkType::getPropertyDefinition) //
						.collect(Collectors.toSet());
			}
		}
		return knownLinkTypes;
	}

	private boolean isSupportedLinkType(URI propertyDefinition) {
		return getSupportedLinkTypes().containsKey(propertyDefinition);
	}

	private Optional<LinkType> getSupportedLinkType(URI propertyDefinition) {
		return Optional.ofNullable(getSupportedLinkTypes().get(propertyDefinition));
	}

	private Map<URI, LinkType> getSupportedLinkTypes() {
		// The map is keyed by property definition, so when ranges share one the later range's
		// LinkType wins: with ranges [A, B] both offering P, the map holds B's type. With no
		// source ranges the map is empty and every known link type fails isValidDefinition.
		if (supportedLinkTypes == null) {
			supportedLinkTypes = new HashMap<>();
			for (Collection<LinkType> forSourceRange : forSourceRanges()) {
				for (LinkType linkType : forSourceRange) {
					supportedLinkTypes.put(linkType.getPropertyDefinition(), linkType);
				}
			}
		}
		return supportedLinkTypes;
	}

	/**
	 * Returns all link types available from the source ranges
	 * 
	 * @return all link types available, never null
	 */
	private Collection<Collection<LinkType>> forSourceRanges() {
		Collection<Collection<LinkType>> linkTypesForSourceRange = new ArrayList<>();
		try {
			// If the store fails partway, results already collected are discarded and every range
			// is rebuilt from the standard types, so the result never mixes both sources.
			for (URI sourceRange : this.sourceRanges) {
				linkTypesForSourceRange.add(LinkType.forSourceRange(sourceRange));
			}
			return linkTypesForSourceRange;
		} catch (LinkingTypesStoreException e) {
			LOGGER.warn("Unexpected error occurred while retrieving link types, fallback on default OSLC types", e);
			// Now retrieve the associated model linking types, not relying on the linking types scheme policy
			linkTypesForSourceRange = new ArrayList<>();
			for (URI sourceRange : this.sourceRanges) {
				linkTypesForSourceRange.add(getStandardLinkTypes(sourceRange));
			}
			return linkTypesForSourceRange;
		}
	}

	private List<LinkType> getStandardLinkTypes(URI sourceRange) {
		// Each standard link type is wrapped in the process model LinkType so callers handle one
		// type whatever the source.
		return com.dorlenex.oslc.core.process.model.LinkType.forSourceRange(sourceRange) //
				.stream() //
				.map(LinkType::new) //
				.toList();
	}

}
