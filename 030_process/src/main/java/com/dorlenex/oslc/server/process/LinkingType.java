package com.dorlenex.oslc.server.process;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.model.OslcCore;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.types.ArtifactTypePolicies;
import com.dorlenex.oslc.server.process.model.AssociationType;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.model.ResourceType;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A resolved linking type, either an OSLC domain or a link type. 
 */
public class LinkingType {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(LinkingType.class);

	private final URI uri;
	private final Optional<LinkType> linkType;
	/**
	 * Empty for a domain linking type; for link types, the store's resource types whose about URI
	 * is one of the candidates' target ranges.
	 */
	private final Collection<ResourceType> targetTypes;
	private final String title;
	
	/**
	 * The four OSLC domain namespaces, matched as exact strings with the trailing '#', become
	 * domain linking types; any other URI is looked up as a link property definition.
	 */
	private static LinkingType of(URI uri, ApplicationArtifact source, boolean compliantWithSource) throws LinkingTypesStoreException {
		Objects.requireNonNull(uri, "A uri must be provided");
		
		return switch (uri.toString()) {
		case "http://open-services.net/ns/am#", "http://open-services.net/ns/cm#", "http://open-services.net/ns/qm#", "http://open-services.net/ns/rm#" -> LinkingType.ofDomain(uri);
		default -> LinkingType.ofLinkType(uri, source, compliantWithSource);
		};
	}
	
	private static LinkingType ofDomain(URI uri) {
		final var domain = Domain.valueOf(uri);
		final var title = domain.getTitle(Locales.getLocales());
		return new LinkingType(uri, title);
	}
	
	private static LinkingType ofLinkType(URI uri, ApplicationArtifact source, boolean compliantWithSource) throws LinkingTypesStoreException {
		// A URI that is not a known property definition fails as a bad request.
		final var candidateTypes = LinkType.forPropertyDefinition(uri);
		if (candidateTypes.isEmpty()) {
			final var message = "Unknown linking type: " + uri;
			final OslcError error = OslcErrors.badRequest(Errors.LinkingType_UNKNOWN_LINKING_TYPE, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		final Collection<URI> resourceTypes = source.getResourceTypes();
		// Nothing is known about the source, so every candidate is kept.
		if (resourceTypes.isEmpty()) {
			// No information about the source artifact, search only by property definitions
			return new LinkingType(candidateTypes);
			
		} else {
			// Source types are scanned first, so the first source type in list order that matches
			// a candidate's source range decides, and only that candidate is kept.
			for (final var resourceType : resourceTypes) {
				for (final var candidateType : candidateTypes) {
					if (resourceType.equals(candidateType.getSourceRange())) {
						// The source artifact can be used with the property definition domain specified.
						return new LinkingType(Arrays.asList(candidateType));
					}
				}
			}

			// Still no compatible link type found, This kind of source artifact cannot be for the given link type.
			if (compliantWithSource || !ArtifactTypePolicies.isArtifactTypeMappingStoreImplemented()) {
				// Reached only when no source type matches. of always fails here; forLinkCompact
				// fails too unless an artifact type mapping store is implemented.
				final String message = "The artifact type is not compatible with the link type: " + source.getType();
				final OslcError error = OslcErrors.badRequest(Errors.LinkingType_ILLEGAL_ARTIFACT_TYPE, message).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
			
			// source range matching is not enforced: accept all candidate link types
			return new LinkingType(candidateTypes);
		}
	}
	
	/**
	 * Creates a new {@link LinkingType} from a provider specific linking type identifier.
	 * <p>
	 * This may throw exceptions if the linking type identifier is unknown, or if it is known but
	 * does not apply with the source resource type.
	 * 
	 * @param uri the linking type URI
	 * @param source the application specific artifact to link, obtained through {@link ApplicationArtifactResolver#resolve(String, String, ApplicationContainer, jakarta.servlet.http.HttpServletRequest)}
	 * @return the linking type instance
	 * @throws LinkingTypesStoreException if the linking types cannot be read
	 */
	public static LinkingType of(URI uri, ApplicationArtifact source) throws LinkingTypesStoreException{
		// Strict: the source must match a candidate's source range when it declares resource
		// types.
		return LinkingType.of(uri, source, true);
	}
	
	/**
	 * Creates a new {@link LinkingType} from a provider specific linking type identifier.
	 * <p>
	 * This is the same method as {@link #of(URI, ApplicationArtifact)}, but when the linking type is known and
	 * does not apply with the source resource type, no exception is thrown if an artifact type mapping store is implemented.
	 * 
	 * @param uri the linking type URI
	 * @param source the application specific artifact to link, obtained through {@link ApplicationArtifactResolver#resolve(String, String, ApplicationContainer, jakarta.servlet.http.HttpServletRequest)}
	 * @return the linking type instance
	 * @throws LinkingTypesStoreException if the linking types cannot be read
	 */
	public static LinkingType forLinkCompact(URI uri, ApplicationArtifact source) throws LinkingTypesStoreException{
		// Lenient: a source range mismatch is tolerated when an artifact type mapping store
		// exists.
		return LinkingType.of(uri, source, false);
	}
	
	private LinkingType(URI uri, String title) {
		this.targetTypes = Collections.emptySet();
		this.linkType = Optional.empty();
		this.title = title;
		this.uri = uri;
	}
		
	/**
	 * linkTypes must not be empty. Its first element supplies the title, URI and link type, so
	 * order matters.
	 */
	private LinkingType(Collection<LinkType> linkTypes) throws LinkingTypesStoreException {
		Set<URI> ranges = linkTypes.stream().map(linkType -> linkType.getTargetRange()).collect(Collectors.toSet());
		// Keeps the store's order and drops ranges the store does not know.
		this.targetTypes = LinkingTypesStore.getInstance().getResourceTypes().stream().filter(type->ranges.contains(type.getAbout())).toList();
		
		this.linkType = linkTypes.stream().findFirst();
		if(this.linkType.isPresent() == false) {
			throw new IllegalArgumentException("linkTypes cannot be empty");
		}
		this.title = linkType.get().getTitle();
		this.uri = linkType.get().getPropertyDefinition();
	}
	
	/**
	 * @return the linking type URI (either a domain or a link property definition)
	 */
	public URI getUri() {
		return uri;
	}
	
	/**
	 * @return the linking type label
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Obtains the underlying {@link LinkType} if any.
	 * @return the underlying linkType if any.
	 */
	public Optional<LinkType> getLinkType() {
		return linkType;
	}
	
	private URI getTargetDomainOf(URI propertyDefinition) {
		QName qName = Namespace.parseQName(propertyDefinition.toString());
		return URI.create(qName.getNamespaceURI());
	}
	
	/**
	 * @return the domain's URI of the target artifact
	 */
	public URI getTargetDomain() {
		// A domain linking type is its own target domain.
		return linkType.isPresent() ? linkType.get().getTargetDomain().getAbout() : this.uri;
	}
	
	/**
	 * Depth-first: each type is added before its children. The recursion relies on the child type
	 * hierarchy having no cycles.
	 */
	private void filter(Collection<ResourceType> rangeTypes, OslcCore.Finder<Dialog> filter) throws LinkingTypesStoreException {
		for (final var resourceType : rangeTypes) {
			filter.resourceType(resourceType.getAbout());
			// recursively add its children
			this.filter(resourceType.getChildrenTypes(), filter);
		}
	}
	
	/**
	 * This takes a target range and filters up all its potential children, based on a given filter of the {@link OslcCore.Finder}.
	 * @param filter the filter to increase
	 * @throws LinkingTypesStoreException if the resource types cannot be read
	 */
	public void filter(OslcCore.Finder<Dialog> filter) throws LinkingTypesStoreException {
		this.filter(targetTypes, filter);
	}

	/**
	 * @return the list of {@link ResourceType} this linking type applies to
	 */
	public Collection<ResourceType> getTargetTypes(){
		// A read-only view; the underlying collection is not copied.
		return Collections.unmodifiableCollection(targetTypes);
	}
	
	private boolean matches(URI linkType, URI targetRange) {
		// For a link type only the property definition is compared and the target range is
		// ignored; for a domain, the namespace of the target range must equal this URI.
		if (this.linkType.isPresent()) {
			return this.linkType.get().getPropertyDefinition().equals(linkType);
			
		} else {
			return this.uri.equals(this.getTargetDomainOf(targetRange));
		}
	}
	
	/**
	 * Returns whether a given {@link LinkType} maps with this linking type.
	 * @param linkType the {@link LinkType} to match
	 * @return <code>true</code> if it matches, <code>false</code> otherwise
	 */
	public boolean matches(LinkType linkType) {
		return this.matches(linkType.getPropertyDefinition(), linkType.getTargetRange());
	}

	/**
	 * Returns whether the given {@link ProjectAreaAssociation} corresponds to this linking type
	 * @param projectAreaAssociation the association to check
	 * @return <code>true</code> if the association corresponds, <code>false</code> otherwise
	 * @throws LinkingTypesStoreException if the association types cannot be read
	 */
	public boolean corresponds(ProjectAreaAssociation projectAreaAssociation) throws LinkingTypesStoreException {
		// A missing association or one with an empty link type never corresponds.
		if ((projectAreaAssociation == null) || Strings.isEmpty(projectAreaAssociation.getLinkType())) {
			return false;
			
		} else if (this.linkType.isPresent()) {
			// Compared against the identifiers of the link type's association types.
			return this.linkType.get().getAssociationTypesIdentifiers().contains(projectAreaAssociation.getLinkType());
			
		} else {
			// we know the target domain, project areas must correspond to that domain
			return (AssociationType.forIdentifier(projectAreaAssociation.getLinkType()).getTargetDomain().getAbout().equals(this.uri));
		}
	}

	/**
	 * Obtains the linking group of this linking type, used to group a set of association types.
	 * @return the linking group
	 * @throws LinkingTypesStoreException if the association types cannot be read
	 */
	public String getLinkingGroup() throws LinkingTypesStoreException{
		if (linkType.isPresent()) {
			// Joined in the order of the association type identifiers, e.g. "a" and "b" give
			// "a_b"; domain linking types use the URI string instead.
			return this.linkType.get().getAssociationTypesIdentifiers().stream().collect(Collectors.joining("_"));
		} else {
			return this.uri.toString();
		}
	}

}
