package com.dorlenex.oslc.core.process.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.core.process.query.OslcNamespaces;

import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Rules of the process model that the linking dialogs, creation factories and the broker rest on.
 */
class ProcessModelTest {

	@Test
	void linkTypesFromUsageResolvePrefixesThroughTheNamespaces() {
		OslcNamespaces namespaces = OslcNamespaces.wellKnown();

		assertEquals(List.of(), LinkType.getLinkTypesFromUsage(null, namespaces));
		assertEquals(List.of(LinkType.TRACKS_REQUIREMENT), LinkType.getLinkTypesFromUsage("oslc_cm:tracksRequirement", namespaces));
		// one property shared by several link types gives all of them, in declaration order
		assertEquals(List.of(LinkType.RELATED_CHANGE_REQUEST_TEST_PLAN, LinkType.RELATED_CHANGE_REQUEST_TEST_CASE,
				LinkType.RELATED_CHANGE_REQUEST_TEST_EXECUTION_RECORD, LinkType.RELATED_CHANGE_REQUEST_TEST_SCRIPT),
				LinkType.getLinkTypesFromUsage("oslc_qm:relatedChangeRequest", namespaces));
		// several values, full URIs, duplicates, unknown prefixes and unknown link names
		assertEquals(List.of(LinkType.IMPLEMENTS_REQUIREMENT, LinkType.AFFECTS_REQUIREMENT),
				LinkType.getLinkTypesFromUsage("oslc_cm:implementsRequirement; http://open-services.net/ns/cm#affectsRequirement"
						+ " oslc_cm:implementsRequirement unknown:x oslc_cm:nothing", namespaces));
	}

	@Test
	void deliverablesBelongToChangeManagementWhileScmHasNoResourceType() {
		assertEquals(ResourceType.DELIVERABLE, ResourceType.valueOf(URI.create("http://open-services.net/ns/cm#Deliverable")));
		assertEquals(Domain.CHANGE_MANAGEMENT, ResourceType.DELIVERABLE.getDomain());
		assertTrue(ResourceType.forDomain(Domain.SOFTWARE_CONFIGURATION_MANAGEMENT).isEmpty());
		assertFalse(Domain.supportedValues().contains(Domain.SOFTWARE_CONFIGURATION_MANAGEMENT));
		assertEquals(Domain.SOFTWARE_CONFIGURATION_MANAGEMENT, Domain.valueOf(URI.create("http://open-services.net/ns/scm#")));
	}
}
