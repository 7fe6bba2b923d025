/*
 * Merges the links a link index query returned with a local cache of recent link additions and
 * removals, for each target the query names. The constructor does all the work. For each target
 * URL it adds cached new links of the queried types that the index did not report. It then keeps
 * the reported links that point at that target unless the cache marks them removed. The getters
 * expose the merged list, the query, and whether the cache changed anything.
 */
package com.dorlenex.oslc.core.process.links.model;

import com.dorlenex.oslc.core.process.internal.cache.ResourceLinksCache;
import com.dorlenex.oslc.domain.config.model.OslcConfig;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage a query to the link index and the resulting data. 
 */
public class LinkIndexQueryResult {

	private static final Logger LOGGER = LoggerFactory.getLogger(LinkIndexQueryResult.class);

	private final LinkIndexQuery linkIndexQuery;
	private final List<DirectedLink> links;
	/**
	 * Set to true as soon as the cache adds or drops a link; stays false when the result equals
	 * what the index reported for the queried targets.
	 */
	private boolean modifiedByCache;

	public LinkIndexQueryResult(LinkIndexQuery linkIndexQuery, List<DirectedLink> links) {
		Collection<URI> queriedLinkTypes = linkIndexQuery.getLinkTypes();
		List<DirectedLink> mergedLinks = new ArrayList<>();
		for (URI target : linkIndexQuery.getTargetURLs()) {

			// The cache key is the target combined with the gc URL, so cached changes are looked
			// up per configuration context.
			ResourceLinksCache.LinksCache linksCache = ResourceLinksCache.getInstance().getLinks(
				OslcConfig.addContext(target, linkIndexQuery.getGcURL()));

			// include cache new links that link index did not report
			for (DirectedLink addedLink : linksCache.getAddedLinks()) {
				// Cached links are ignored when their property is not one of the queried link
				// types.
				if (queriedLinkTypes.contains(addedLink.getPropertyDefinition())) {
					// The duplicate check uses the equals helper below, which compares property,
					// source and target value, rather than DirectedLink.equals.
					if (!contains(links, addedLink)) {
						LOGGER.debug("Using cache to add a new link not yet reported by remote application: {} -[{}]-> {}",
							addedLink.getSource(), addedLink.getPropertyDefinition(), addedLink.getTarget().getValue());
						mergedLinks.add(addedLink);
						modifiedByCache = true;
					}
				}
			}
			// discard cache removed links that link index still reports
			for (DirectedLink directedLink : links) {
				// Reported links are kept only when their target is one of the query's target
				// URLs. For example, if the query names only T1, a reported link to T2 never
				// reaches the merged list.
				if (target.equals(directedLink.getTarget().getValue())) {
					if (linksCache.isRemoved(directedLink)) {
						LOGGER.debug("Using cache to discard a removed link still reported by remote application: {} -[{}]-> {}",
							directedLink.getSource(), directedLink.getPropertyDefinition(), directedLink.getTarget().getValue());
						modifiedByCache = true;
					}
					else {
						mergedLinks.add(directedLink);
					}
				}
			}
		}
		this.links = mergedLinks;
		this.linkIndexQuery = linkIndexQuery;
	}

	public List<DirectedLink> getLinks() {
		// Returns an unmodifiable copy, so callers cannot change the stored list. List.copyOf
		// throws if the list holds a null element.
		return List.copyOf(links);
	}

	public LinkIndexQuery getLinkIndexQuery() {
		return linkIndexQuery;
	}

	public boolean isEnhancedByCache() {
		return modifiedByCache;
	}

	private boolean contains(List<DirectedLink> links, DirectedLink searchedLink) {
		for (DirectedLink directedLink : links) {
			if (equals(directedLink, searchedLink)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Two links count as equal when their property definition, source and target value all match;
	 * any other fields are not compared.
	 */
	private boolean equals(DirectedLink link1, DirectedLink link2) {
		if (link1.getPropertyDefinition().equals(link2.getPropertyDefinition())
			&& link1.getSource().equals(link2.getSource()) &&
			link1.getTarget().getValue().equals(link2.getTarget().getValue())) {
			return true;
		}
		return false;
	}

}
