/*
 * Models an association type as an OSLC resource with an identifier, a localized title, a
 * direction, and inline source and target domains. The static lookups read the types held by the
 * LinkingTypesStore singleton. forDomains filters them by the about URIs of both domains, and
 * forIdentifier finds one type by its identifier. The converting constructor copies a core-model
 * association type into this serializable shape and wraps each domain in a Domain resource.
 */
package com.dorlenex.oslc.server.process.model;

import com.dorlenex.oslc.server.process.LinkingTypesStore;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.util.Locales;

import java.net.URI;
import java.util.Collection;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/** Represents an association type between two domains. **/
@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "Association Type Resource Shape", describes = "http://www.dorlenex.com/ns/process#AssociationType")
public class AssociationType extends AbstractResource {

	/**
	 * Each call goes back to the store singleton, so callers see whatever
	 * getSupportedAssociationTypes currently returns; store failures surface as
	 * LinkingTypesStoreException.
	 */
	public static Collection<AssociationType> getAssociationTypes() throws LinkingTypesStoreException {
		return LinkingTypesStore.getInstance().getSupportedAssociationTypes();
	}

	/**
	 * Keeps types whose source domain's about URI equals localDomain and whose target domain's
	 * about URI equals friendDomain, in store order; the list from toList cannot be modified.
	 * Objects.equals lets a null URI match only a domain whose about is null, and a type with no
	 * source or target Domain makes the filter throw NullPointerException.
	 */
	public static Collection<AssociationType> forDomains(URI localDomain, URI friendDomain) throws LinkingTypesStoreException {
		return getAssociationTypes().stream()
				.filter(associationType -> Objects.equals(associationType.getSourceDomain().getAbout(), localDomain))
				.filter(associationType -> Objects.equals(associationType.getTargetDomain().getAbout(), friendDomain))
				.toList();
	}

	/**
	 * Searches the list from the store's getAssociationTypes, a different call from the one used
	 * above, and returns the first type with an equal identifier, so duplicates resolve to the
	 * earliest. No match throws IllegalArgumentException instead of returning null.
	 */
	public static AssociationType forIdentifier(String identifier) throws LinkingTypesStoreException {
		return LinkingTypesStore.getInstance().getAssociationTypes().stream()
				.filter(associationType -> Objects.equals(associationType.getIdentifier(), identifier))
				.findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Association type " + identifier + " is not supported"));
	}

	private String identifier;
	private String title;
	private String direction;
	private Domain sourceDomain;
	private Domain targetDomain;

	public AssociationType() {
		// nothing
	}

	/**
	 * The title is chosen for the locales from Locales.getLocales(), and the direction is kept as
	 * its toString text. Each domain value is resolved through the core Domain.valueOf before
	 * being wrapped, and the wrapper takes that domain's URI as its about URI.
	 */
	public AssociationType(com.dorlenex.oslc.core.process.model.AssociationType associationType) {
		this.identifier = associationType.getIdentifier();
		this.title = associationType.getTitle(Locales.getLocales());
		this.direction = associationType.getDirection().toString();
		this.sourceDomain = new Domain(com.dorlenex.oslc.core.process.model.Domain.valueOf(associationType.getSourceDomain()));
		this.targetDomain = new Domain(com.dorlenex.oslc.core.process.model.Domain.valueOf(associationType.getTargetDomain()));
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
	@OslcName("identifier")
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/title")
	@OslcValueType(ValueType.XMLLiteral)
	@OslcName("title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#associationDirection")
	@OslcName("associationDirection")
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#sourceDomain")
	@OslcName("sourceDomain")
	@OslcRepresentation(Representation.Inline)
	@OslcValueType(ValueType.LocalResource)
	public Domain getSourceDomain() {
		return sourceDomain;
	}

	public void setSourceDomain(Domain sourceDomain) {
		this.sourceDomain = sourceDomain;
	}

	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#targetDomain")
	@OslcName("targetDomain")
	@OslcRepresentation(Representation.Inline)
	@OslcValueType(ValueType.LocalResource)
	public Domain getTargetDomain() {
		return targetDomain;
	}

	public void setTargetDomain(Domain targetDomain) {
		this.targetDomain = targetDomain;
	}
}
