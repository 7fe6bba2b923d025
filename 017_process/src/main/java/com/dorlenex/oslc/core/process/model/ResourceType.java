/*
 * Lists the OSLC resource types the process model knows, each with its type URI, its owning Domain
 * and an optional parent, and the parents form a single-inheritance tree. The constructor links
 * each child into its parent's list as constants are created, and isCompatibleWith walks that
 * parent chain. Lookups by URI or domain cover every constant, while supportedValues filters
 * through the current ProcessScope.
 */
package com.dorlenex.oslc.core.process.model;

import com.dorlenex.oslc.core.process.internal.nls.Messages;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Represents types of OSLC resources recognized by the OSLC process model.
 */
public enum ResourceType {

	// Note that this enum should remain sorted.
	ARCHITECTURE_RESOURCE("http://open-services.net/ns/am#Resource", Domain.ARCHITECTURE_MANAGEMENT), //$NON-NLS-1$
	CHANGE_REQUEST("http://open-services.net/ns/cm#ChangeRequest", Domain.CHANGE_MANAGEMENT), //$NON-NLS-1$
	CHANGE_SET("http://open-services.net/ns/config#ChangeSet", Domain.CONFIGURATION_MANAGEMENT), //$NON-NLS-1$
	/**
	 * A release or version that change requests are found in or planned for. Its URIs (for example
	 * cm/deliverable/{id}) live under the change management domain.
	 */
	DELIVERABLE("http://open-services.net/ns/cm#Deliverable", Domain.CHANGE_MANAGEMENT), //$NON-NLS-1$
	REQUIREMENT("http://open-services.net/ns/rm#Requirement", Domain.REQUIREMENT_MANAGEMENT), //$NON-NLS-1$
	/**
	 * The parent must be declared earlier so that it exists when this constructor registers the
	 * child with it. REQUIREMENT thus gets REQUIREMENT_COLLECTION as its only child.
	 */
	REQUIREMENT_COLLECTION("http://open-services.net/ns/rm#RequirementCollection", Domain.REQUIREMENT_MANAGEMENT, REQUIREMENT), //$NON-NLS-1$
	TEST_CASE("http://open-services.net/ns/qm#TestCase", Domain.QUALITY_MANAGEMENT), //$NON-NLS-1$
	TEST_EXECUTION_RECORD("http://open-services.net/ns/qm#TestExecutionRecord", Domain.QUALITY_MANAGEMENT), //$NON-NLS-1$
	TEST_PLAN("http://open-services.net/ns/qm#TestPlan", Domain.QUALITY_MANAGEMENT), //$NON-NLS-1$
	TEST_RESULT("http://open-services.net/ns/qm#TestResult", Domain.QUALITY_MANAGEMENT), //$NON-NLS-1$
	TEST_SCRIPT("http://open-services.net/ns/qm#TestScript", Domain.QUALITY_MANAGEMENT), //$NON-NLS-1$

	;

	public static Collection<ResourceType> supportedValues() {
		return Arrays.asList(ResourceType.values()).stream().filter(ProcessScope.getInstance()).collect(Collectors.toList());
	}

	/**
	 * Overloads the generated valueOf(String) to match the full type URI, and throws
	 * IllegalArgumentException when nothing matches.
	 */
	public static ResourceType valueOf(URI uri) {
		return Arrays.stream(ResourceType.values()).filter(d -> d.uri.equals(uri)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("No such resource type: " + uri)); //$NON-NLS-1$
	}

	public static Collection<ResourceType> forDomain(Domain domain) {
		// Returns every constant of the domain in declaration order, ignoring ProcessScope. The
		// result is unmodifiable and is empty for a domain with no types.
		return Collections.unmodifiableCollection(Arrays.stream(ResourceType.values()).filter(r -> r.domain.equals(domain)).collect(Collectors.toList()));
	}

	private final URI uri;
	private final Domain domain;
	private final Optional<ResourceType> parent;
	private final Collection<ResourceType> children;

	private ResourceType(String uri, Domain domain, ResourceType parent) {
		this.parent = Optional.ofNullable(parent);
		this.children = new ArrayList<>();

		this.uri = URI.create(uri);
		this.domain = domain;

		if (parent != null) {
			// register this type as a child of its parent
			parent.children.add(this);
		}
	}

	private ResourceType(String uri, Domain domain) {
		this(uri, domain, null);
	}

	public URI getURI() {
		return uri;
	}

	public Domain getDomain() {
		return this.domain;
	}

	public Optional<ResourceType> getParent() {
		return parent;
	}

	/**
	 * Returns a read-only view of the live list, which is filled during class initialization.
	 */
	public Collection<ResourceType> getChildren() {
		return Collections.unmodifiableCollection(children);
	}

	public String getTitle(List<Locale> locales) {
		return Messages.getEnumTitle(this, locales);
	}

	/**
	 * True for the same type or for any ancestor reached through parent links:
	 * REQUIREMENT_COLLECTION is compatible with REQUIREMENT, but not the reverse. A null argument
	 * yields false, since no ancestor in the chain is null.
	 */
	public boolean isCompatibleWith(ResourceType resourceType) {
		if (this == resourceType) {
			return true;
		}

		Optional<ResourceType> ancestor = this.parent;

		while (ancestor.isPresent()) {
			ResourceType ancestorType = ancestor.get();
			if (ancestorType == resourceType) {
				return true;
			}
			ancestor = ancestorType.parent;
		}

		return false;
	}
}
