/*
 * Wraps the process core's link-type model as an OSLC resource and gives static lookups over the
 * link types held by LinkingTypesStore. The static finders load the store's supported link types
 * and filter them by association type, source range or predicate. getDeliverableType and
 * getDirection instead take the first store link type with a matching predicate. Instances are
 * filled from a core link type by the copying constructor or through the setters. Direction and
 * deliverable type are held as strings and turned back into enums on demand.
 */
package com.dorlenex.oslc.server.process.model;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.core.model.ResourceFields;
import com.dorlenex.oslc.core.process.model.LinkType.Direction;
import com.dorlenex.oslc.server.process.LinkingTypesStore;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.util.Locales;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.process-vendor.example/ns/process#")
@OslcResourceShape(describes = "http://www.process-vendor.example/ns/process#LinkType", title = "Link Type Resource Shape")
public class LinkType extends AbstractResource {

    /**
     * Get the supported links types.
     * 
     * @return the link types
     * @throws LinkingTypesStoreException failure loading supported link types
     */
    public static Collection<LinkType> getLinkTypes() throws LinkingTypesStoreException {
        // The store is queried on every call and nothing is cached here, so each finder below
        // reloads the full set through this method.
        return LinkingTypesStore.getInstance().getSupportedLinkTypes();
    }

    /**
     * Get the supported links types for a given Association Type.
     * 
     * @param associationTypeId the Association Type id
     * @return the link types
     * @throws LinkingTypesStoreException failure loading supported link types
     */
    public static Collection<LinkType> forAssociationType(String associationTypeId) throws LinkingTypesStoreException {
        // Keeps link types whose association-type identifiers contain the given id. Stream.toList
        // returns an unmodifiable list, which is empty when nothing matches.
        return getLinkTypes().stream().filter(linkType -> linkType.getAssociationTypesIdentifiers().contains(associationTypeId)).toList();
    }

    /**
     * Get the supported links types for a given source range.
     * 
     * @param sourceRange the source range
     * @return the link types
     * @throws LinkingTypesStoreException failure loading supported link types
     */
    public static Collection<LinkType> forSourceRange(URI sourceRange) throws LinkingTypesStoreException {
        // Objects.equals lets a null sourceRange match link types whose source range is also null,
        // rather than throwing.
        return getLinkTypes().stream().filter(linkType -> Objects.equals(linkType.getSourceRange(), sourceRange)).toList();
    }

    /**
     * Get the supported links types for a given predicate.
     * 
     * @param propertyDefinition the property definition (predicate)
     * @return the link types
     * @throws LinkingTypesStoreException failure loading supported link types
     */
    public static Collection<LinkType> forPropertyDefinition(URI propertyDefinition) throws LinkingTypesStoreException {
        // Several link types may share one predicate, so all of them are returned.
        // getFirstLinkType keeps only the first.
        return getLinkTypes().stream().filter(linkType -> Objects.equals(linkType.getPropertyDefinition(), propertyDefinition)).toList();
    }

    /**
     * Deliverable Type of the first link type matching the given predicate.
     * 
     * @param propertyDefinition the property definition (predicate)
     * @return the Deliverable Type
     * @throws LinkingTypesStoreException failure loading supported link types
     */
    public static Optional<DeliverableType> getDeliverableType(URI propertyDefinition) throws LinkingTypesStoreException {
        // Only the first link type with this predicate counts. An empty result means either that
        // no link type has the predicate or that the first one has no deliverable type.
        return getFirstLinkType(propertyDefinition).flatMap(LinkType::getDeliverableType);
    }

    /**
     * Link Direction of the first link type matching the given predicate.
     * 
     * @param propertyDefinition the property definition (predicate)
     * @return the link direction
     * @throws LinkingTypesStoreException failure loading supported link types
     */
    public static Optional<Direction> getDirection(URI propertyDefinition) throws LinkingTypesStoreException {
        // Empty when no link type has this predicate, or when the first one's stored direction
        // string matches no Direction constant.
        return getFirstLinkType(propertyDefinition).flatMap(LinkType::getDirection);
    }

    /**
     * Direction and deliverable type are kept as strings, and only getDirection and
     * getDeliverableType convert them back to enums.
     */
    private URI propertyDefinition;
    private String title;
    private URI backlinkPropertyDefinition;
    private URI sourceRange;
    private URI targetRange;
    private Domain targetDomain;
    private String linkDirection;
    private List<String> associationTypesIdentifiers;
    private String deliverableTypeName;

    public LinkType() {
    }

    /**
     * Copies a core link type into this serialisable form. The title is resolved for the locales
     * from Locales.getLocales(), and a missing backlink becomes a null backlinkPropertyDefinition.
     * The direction is stored through toString so that getDirection can match it back.
     */
    public LinkType(com.dorlenex.oslc.core.process.model.LinkType linkType) {
        this.propertyDefinition = linkType.getPropertyDefinition();
        this.title = linkType.getTitle(Locales.getLocales());
        Optional<com.dorlenex.oslc.core.process.model.LinkType> backLinkType = linkType.getBacklink();
        this.backlinkPropertyDefinition = backLinkType.isPresent() ? backLinkType.get().getPropertyDefinition() : null;
        this.sourceRange = linkType.getSourceRange();
        this.targetRange = linkType.getTargetRange();
        this.targetDomain = new Domain(linkType.getTargetType().getDomain());
        this.linkDirection = linkType.getDirection().toString();
        // Only the identifiers are kept, and forAssociationType compares against these strings.
        this.associationTypesIdentifiers = linkType.getAssociationTypes().stream().map(com.dorlenex.oslc.core.process.model.AssociationType::getIdentifier).toList();
        // When the core link type has no deliverable type, the name stays null and
        // getDeliverableType returns empty.
        linkType.getDeliverableType().ifPresent(linkDeliverableType -> this.deliverableTypeName = linkDeliverableType.name());
    }

    @OslcPropertyDefinition("http://open-services.net/ns/core#propertyDefinition")
    public URI getPropertyDefinition() {
        return propertyDefinition;
    }

    public void setPropertyDefinition(URI propertyDefinition) {
        this.propertyDefinition = propertyDefinition;
    }

    @OslcPropertyDefinition("http://purl.org/dc/terms/title")
    @OslcValueType(ValueType.XMLLiteral)
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @OslcPropertyDefinition("http://www.process-vendor.example/ns/process#backlinkPropertyDefinition")
    public URI getBacklinkPropertyDefinition() {
        return backlinkPropertyDefinition;
    }

    public void setBacklinkPropertyDefinition(URI backlinkPropertyDefinition) {
        this.backlinkPropertyDefinition = backlinkPropertyDefinition;
    }

    @OslcPropertyDefinition("http://www.process-vendor.example/ns/process#sourceRange")
    public URI getSourceRange() {
        return sourceRange;
    }

    /**
     * Resolved through the store on every call with no caching, unlike ResourceType.getParentType.
     * getTargetType behaves the same way for the target range.
     */
    public Optional<ResourceType> getSourceType() throws LinkingTypesStoreException {
        return LinkingTypesStore.getInstance().getResourceType(this.sourceRange);
    }

    public void setSourceRange(URI sourceRange) {
        this.sourceRange = sourceRange;
    }

    @OslcPropertyDefinition("http://www.process-vendor.example/ns/process#targetRange")
    public URI getTargetRange() {
        return targetRange;
    }

    public Optional<ResourceType> getTargetType() throws LinkingTypesStoreException {
        return LinkingTypesStore.getInstance().getResourceType(this.targetRange);
    }

    public void setTargetRange(URI targetRange) {
        this.targetRange = targetRange;
    }

    @OslcPropertyDefinition("http://www.process-vendor.example/ns/process#targetDomain")
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    public Domain getTargetDomain() {
        return targetDomain;
    }

    public void setTargetDomain(Domain targetDomain) {
        this.targetDomain = targetDomain;
    }

    @OslcPropertyDefinition("http://www.process-vendor.example/ns/process#linkDirection")
    public String getLinkDirection() {
        return linkDirection;
    }

    /**
     * Each constant's toString is compared without regard to case, so a stored value that differs
     * only in letter case still resolves. A null or unknown linkDirection gives empty.
     */
    public Optional<Direction> getDirection() {
        return Arrays.stream(Direction.values()).filter(direction -> direction.toString().equalsIgnoreCase(this.linkDirection)).findFirst();
    }

    public void setLinkDirection(String linkDirection) {
        this.linkDirection = linkDirection;
    }

    @OslcName("associationType")
    @OslcPropertyDefinition("http://www.process-vendor.example/ns/process#associationType")
    public Collection<String> getAssociationTypesIdentifiers() {
        return ResourceFields.get(this.associationTypesIdentifiers);
    }

    public void setAssociationTypesIdentifiers(Collection<String> associationTypes) {
        this.associationTypesIdentifiers = ResourceFields.set(this.associationTypesIdentifiers, associationTypes);
    }

    /**
     * Enum.valueOf is case-sensitive. It throws IllegalArgumentException when deliverableTypeName
     * names no DeliverableType constant, for example after setDeliverableTypeName with an
     * arbitrary string.
     */
    public Optional<DeliverableType> getDeliverableType() {
        return this.deliverableTypeName == null ? Optional.empty() : Optional.of(DeliverableType.valueOf(this.deliverableTypeName));
    }

    /**
     * deliverableType must not be null, because name() is called on it. Use
     * setDeliverableTypeName(null) to clear the value.
     */
    public void setDeliverableType(DeliverableType deliverableType) {
        this.deliverableTypeName = deliverableType.name();
    }

    @OslcName("deliverableType")
    @OslcPropertyDefinition("http://www.process-vendor.example/ns/process#deliverableType")
    public String getDeliverableTypeName() {
        return deliverableTypeName;
    }

    public void setDeliverableTypeName(String deliverableTypeName) {
        this.deliverableTypeName = deliverableTypeName;
    }

    public boolean isUserSelectable() throws LinkingTypesStoreException {
        return LinkingTypesStore.getInstance().isUserSelectable(this);
    }

    /**
     * Reads the store's getLinkTypes rather than getSupportedLinkTypes, so the two static enum
     * lookups may search a different set from the public finders. When predicates are duplicated,
     * the store's iteration order decides which link type wins.
     */
    private static Optional<LinkType> getFirstLinkType(URI propertyDefinition) throws LinkingTypesStoreException {
        return LinkingTypesStore.getInstance().getLinkTypes().stream().filter(linkType -> Objects.equals(linkType.getPropertyDefinition(), propertyDefinition)).findFirst();
    }

    /**
     * Takes a link-type URI and leaves the whole decision to the store.
     */
    public static boolean isNonStorableLink(URI linkType) throws LinkingTypesStoreException {
        return LinkingTypesStore.getInstance().isNonStorableLink(linkType);
    }

}
