/*
 * Models a link index query: the target resources, the link property URIs to look for, a gc URL, a
 * root-services link and an unauthorized flag, published through the annotated getters. The create
 * factory builds one query per friend. For each project-area association it finds the compatible
 * link types, groups them under the friend that matches the association's service provider, and
 * logs and skips any association with no matching friend. Every query it produces targets only the
 * single resource passed in.
 */
package com.dorlenex.oslc.core.process.links.model;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociations;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.oauth.Friends;
import com.dorlenex.oslc.core.model.ResourceFields;
import com.dorlenex.oslc.core.process.links.requests.ExecuteLinkIndexQuery;
import com.dorlenex.oslc.core.process.model.AssociationType;
import com.dorlenex.oslc.core.process.model.LinkType;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.LoggerFactory;

/**
 * Query to retrieve the links of some resources. Information is provided to address an OSLC Query to
 * retrieve some indexed links. 
 */
@OslcNamespace(DorlenexLinks.NAMESPACE_URI)
@OslcResourceShape(title = "Link Index Query Resource Shape", describes = DorlenexLinks.TYPE_LINK_INDEX_QUERY)
public class LinkIndexQuery extends AbstractResource {

	private List<URI> targetURLs;
	private List<URI> linkTypes;
	private URI gcURL;
	private Link rootServices;
	private Boolean unauthorized;
	
	/**
	 * Returns an empty collection when no association yields both a compatible link type and a
	 * friend. Example: two associations that resolve to the same friend, with link types {A, B}
	 * and {B, C}, give one query for A, B and C, because the set removes the duplicate B.
	 */
	public static Collection<LinkIndexQuery> create(Collection<Friend> friends,
		ProjectAreaAssociations projectAreaAssociations, URI resource, URI resourceType, URI gcURL) {
		FriendProvider friendProvider = Friends.createFriendProvider(friends);
		Map<Friend, Set<LinkType>> friendTolinkTypes = new HashMap<>();
		for (ProjectAreaAssociation projectAreaAssociation : projectAreaAssociations.getAssociations()) {
			AssociationType associationType = AssociationType.forIdentifier(projectAreaAssociation.getLinkType());
			// The back association is passed in, and only outgoing link types whose target range
			// equals resourceType are kept. A link type therefore survives only if its links can
			// end at a resource of the given type.
			Collection<LinkType> compatibleLinkTypes = getOutgoingLinkTypes(associationType.getBackAssociation(), resourceType);
			if (!compatibleLinkTypes.isEmpty()) {
		         // The friend lookup is skipped for any association that has no compatible link
		         // type, so such associations are never logged.
		         Optional<Friend> friend = friendProvider.getFriend(projectAreaAssociation.getServiceProvider().getAbout());
		         if (friend.isPresent()) {
		        	 // Creates the set on first use, so each distinct friend gets exactly one
		        	 // entry, and link types from all of its associations collect in that entry.
		        	 Set<LinkType> linkTypes = friendTolinkTypes.get(friend.get());
		        	 if (linkTypes == null) {
		        		 linkTypes = new HashSet<>();
		        		 friendTolinkTypes.put(friend.get(), linkTypes);
		        	 }
		        	 linkTypes.addAll(compatibleLinkTypes);
		         }
		         else {
		            // The warning is logged under the ExecuteLinkIndexQuery logger, not this
		            // class's logger.
		            LoggerFactory.getLogger(ExecuteLinkIndexQuery.class).warn("A project area association has no compatible friend: {} - {}",
		                  projectAreaAssociation.getLinkType(), projectAreaAssociation.getServiceProvider().getAbout());
		         }
			}
		}
		Collection<LinkIndexQuery> result = new ArrayList<>();
		for (Map.Entry<Friend, Set<LinkType>> entry : friendTolinkTypes.entrySet()) {
			// The URIs come from a HashSet, so their order is not stable from one run to the next.
			List<URI> linkTypeUris = entry.getValue().stream().map(LinkType::getPropertyDefinition).collect(Collectors.toList());
			LinkIndexQuery linkIndexQuery = new LinkIndexQuery(Collections.singletonList(resource), linkTypeUris, gcURL);
			// Points the query at the friend's root services, with the friend's title as the link
			// label.
			linkIndexQuery.setRootServices(new Link(entry.getKey().getRootServices(), entry.getKey().getTitle()));
			result.add(linkIndexQuery);
		}
		return result ;
	}
	
	public LinkIndexQuery() {
    }
	
	/**
	 * Both collections are copied into new lists, so later changes to the caller's collections do
	 * not reach this query. A null collection throws NullPointerException.
	 */
	public LinkIndexQuery(Collection<URI> targetURLs, Collection<URI> linkTypes, URI gcURL) {
		this.targetURLs = new ArrayList<>(targetURLs);
		this.linkTypes = new ArrayList<>(linkTypes);
		this.gcURL = gcURL;
	}
	
	@OslcPropertyDefinition(DorlenexLinks.PROPERTY_TARGET_URLS)
	public Collection<URI> getTargetURLs() {
		return ResourceFields.get(targetURLs);
	}
	
	public void setTargetURLs(Collection<URI> targetURLs) {
		this.targetURLs = ResourceFields.set(this.targetURLs, targetURLs);
	}
	
	@OslcPropertyDefinition(DorlenexLinks.PROPERTY_LINK_TYPES)
	public Collection<URI> getLinkTypes() {
		return ResourceFields.get(linkTypes);
	}
	
	public void setLinkTypes(Collection<URI> linkTypes) {
		this.linkTypes = ResourceFields.set(this.linkTypes, linkTypes);
	}
	
	@OslcPropertyDefinition(DorlenexLinks.PROPERTY_GC_URL)
	public URI getGcURL() {
		return gcURL;
	}
	
	public void setGcURL(URI gcURL) {
		this.gcURL = gcURL;
	}
	
	@OslcPropertyDefinition("http://jazz.net/xmlns/prod/jazz/discovery/1.0/rootServices")
	public Link getRootServices() {
		return rootServices;
	}
	
	public void setRootServices(Link rootServices) {
		this.rootServices = rootServices;
	}
	
	/**
	 * Uses the Boolean wrapper, so the flag has three states: null when never set, true, or false.
	 */
	@OslcPropertyDefinition(DorlenexLinks.PROPERTY_UNAUTHORIZED)
	public Boolean isUnauthorized() {
		return unauthorized;
	}
	
	public void setUnauthorized(Boolean unauthorized) {
		this.unauthorized = unauthorized;
	}
	
	/**
	 * Keeps only link types whose direction is OUTGOING and whose target range is exactly
	 * targetRange. Returns an empty list when none match.
	 */
	private static Collection<LinkType> getOutgoingLinkTypes(AssociationType associationType, URI targetRange) {
		Collection<LinkType> compatibleLinkTypes = new ArrayList<>();
		for (LinkType linkType : LinkType.forAssociationType(associationType)) {
			if (linkType.getDirection() == LinkType.Direction.OUTGOING && linkType.getTargetRange().equals(targetRange)) {
				compatibleLinkTypes.add(linkType);
			}
		}
		return compatibleLinkTypes;
	}

}
