/*
 * Models a set of typed links as an OSLC resource. It holds identifiers for an artifact, its type
 * and its container, two configuration traces, and a collection of LinkedResources with one entry
 * per link type. The static method of builds only the link part, from a collection of link types
 * and a flat list of directed links; the other properties stay null until their setters are
 * called. The linked resources collection is read and written through ResourceFields rather than
 * by direct field access.
 */
package com.dorlenex.oslc.server.process.links.model;

import com.dorlenex.oslc.core.model.ResourceFields;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.server.process.model.ConfigurationTrace;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.model.LinkedResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;

@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "LinkSet Resource Shape", describes = "http://www.dorlenex.com/ns/process#LinkSet")
public class LinkSet extends AbstractResource {

	private String artifactId;
	private String artifactTypeId;
	private String containerId;
	private ConfigurationTrace plannedForContext;
	private ConfigurationTrace foundInContext;
	private List<LinkedResources> linkedResources;

	public LinkSet() {
		// empty constructor
	}

	/**
	 * Groups the given links by link type into a link set, keeping the non-null targets of each type.
	 */
	public static LinkSet of(Collection<LinkType> linkTypes, List<DirectedLink> links) {
		LinkSet linkSet = new LinkSet();

		List<LinkedResources> linkedResources = new ArrayList<>();
		// Every link type yields an entry, in the iteration order of linkTypes, even when no link
		// matches and its list is empty. Example: types A and B with links A→x, A→null and C→y
		// give A:[x] and B:[]; the null target is filtered out and the C link matches no type, so
		// it is dropped.
		for(LinkType linkType : linkTypes) {
			// Matching uses Objects.equals on property definitions, so a link is listed under
			// every type that shares its definition, and a type and a link that both have a null
			// definition also match. Stream.toList produces an unmodifiable list, in the order of
			// the links.
			List<Link> resources = links.stream()
					.filter(link -> Objects.equals(linkType.getPropertyDefinition(), link.getPropertyDefinition()))
					.map(DirectedLink::getTarget)
					.filter(Objects::nonNull)
					.toList();
			LinkedResources linkedResource = new LinkedResources();
			linkedResource.setLinkType(linkType);
			linkedResource.setResources(resources);
			linkedResources.add(linkedResource);
		}
		linkSet.setLinkedResources(linkedResources);

		return linkSet;
	}

	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#artifactId")
	public String getArtifactId() {
		return artifactId;
	}

	public void setArtifactId(String artifactId) {
		this.artifactId = artifactId;
	}

	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#artifactTypeId")
	public String getArtifactTypeId() {
		return artifactTypeId;
	}

	public void setArtifactTypeId(String artifactTypeId) {
		this.artifactTypeId = artifactTypeId;
	}

	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#containerId")
	public String getContainerId() {
		return containerId;
	}

	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}

	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#plannedForContext")
	public ConfigurationTrace getPlannedForContext() {
		return plannedForContext;
	}

	public void setPlannedForContext(ConfigurationTrace plannedForContext) {
		this.plannedForContext = plannedForContext;
	}

	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#foundInContext")
	public ConfigurationTrace getFoundInContext() {
		return foundInContext;
	}

	public void setFoundInContext(ConfigurationTrace foundInContext) {
		this.foundInContext = foundInContext;
	}

	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process#linkedResources")
	public Collection<LinkedResources> getLinkedResources() {
		return ResourceFields.get(this.linkedResources);
	}

	public void setLinkedResources(Collection<LinkedResources> linkedResources) {
		this.linkedResources = ResourceFields.set(this.linkedResources, linkedResources);
	}
}
