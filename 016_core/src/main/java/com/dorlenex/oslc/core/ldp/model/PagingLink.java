package com.dorlenex.oslc.core.ldp.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Utility class to build the set of headers related to the paging of the elements in a container. 
 */
public class PagingLink {
	private static final String PARAM_REL = "rel";
	private static final String REL_FIRST = "first";
	private static final String REL_NEXT = "next";
	private static final String REL_LAST = "last";
	private static final String REL_PREV = "prev";
	private static final String REL_TYPE = "type";
	private static final String REL_CANONICAL = "canonical";
	
	private static final String PARAM_ETAG = "etag";
	
	/**
	 * Build a new instance of this utility class
	 * @return the new instance
	 */
	public static PagingLinkBuilder builder() {
		return new PagingLinkBuilder();
	}
	
	/**
	 * Build a new instance of this utility class with the built URI set with the 'ldp:Page' value.
	 * @return the new instance
	 * @see Ldp#TYPE_PAGE
	 */
	public static PagingLinkBuilder pageBuilder() {
		return new PagingLinkBuilder()
				.type(URI.create(Ldp.TYPE_PAGE));
	}

	/**
	 * Parse the specified link header to extract the optional values of paging links and return them in a paging link 
	 * object.
	 * @param linkHeaders a collection of link headers, where each item can contain more than one links (separate them
	 * by a comma).
	 * @return the paging links.
	 */
	public static PagingLink of(Collection<String> linkHeaders) {
		PagingLink pagingLink = new PagingLink();
		
		// A null collection gives a PagingLink whose getters all return empty.
		if (linkHeaders == null) {
			return pagingLink;
		}
		
		for (String linkHeader : linkHeaders) {
			// Null or blank headers are skipped. Each remaining header may hold several
			// comma-separated links.
			if ((linkHeader == null) || linkHeader.isBlank()) {
				continue;
			}

			// Format : <uri>[; param=value],<uri>, ...
			for (String part : linkHeader.split(",")) {
				
				part = part.trim();
				
				// extract URI
				int endOfURI = part.indexOf('>');
				// A part without '>' is dropped rather than failing the whole parse.
				if (endOfURI == -1) {
					continue;
				}
				URI uri = URI.create(part.substring(1, endOfURI));
	
				// extract parameters
				String[] paramParts = part.substring(endOfURI + 1).split(";");
				
				Map<String, String> params = new HashMap<>();
				for (String paramPart : paramParts) {
					// The limit of 2 keeps any further '=' inside the value. A parameter without
					// '=' gets an empty value.
					String[] paramEntry = paramPart.trim().split("=", 2);
					String key = paramEntry[0].trim();
					String value = (paramEntry.length > 1) ? paramEntry[1].trim() : "";
					
					// remove quotes to values
					if ((value.length() >= 2) && value.startsWith("\"")) {
						value = value.substring(1, value.length() - 1);
					}
					params.put(key, value);
				}
				
				// keep any known pagination link
				if (params.containsKey(PARAM_REL)) {
					// Matching is case-sensitive on the whole rel value. Unknown values are
					// ignored, and a repeated rel keeps the last URI.
					switch (params.get(PARAM_REL)) {
					case REL_FIRST:
						pagingLink.first = uri;
						break;
					case REL_NEXT:
						pagingLink.next = uri;
						break;
					case REL_LAST:
						pagingLink.last = uri;
						break;
					case REL_PREV:
						pagingLink.prev = uri;
						break;
					case REL_TYPE:
						pagingLink.type = uri;
						break;
					case REL_CANONICAL:
						pagingLink.canonical = uri;
						// The etag parameter is read only on the canonical link. Without it, any
						// etag read earlier stays.
						if (params.containsKey(PARAM_ETAG)) {
							pagingLink.etag = Optional.of(params.get(PARAM_ETAG));
						}
						break;
					}
				}
			}
		}
		
		return pagingLink;
	}
	
	private URI first;
	private URI next;
	private URI last;
	private URI prev;
	private URI type;
	private URI canonical;
	private Optional<String> etag = Optional.empty();

	/**
	 * Create the link header value based on include links.
	 * @return the link header value
	 */
	public String createLinkHeader() {
		// format : <uri>[; param="value"]

		List<String> links = new ArrayList<>();
		
		// Links are always written in this fixed order, whatever order they were parsed or set in.
		if (first != null) {
			links.add(createLink(first, Collections.singletonMap(PARAM_REL, REL_FIRST)));
		}
		if (next != null) {
			links.add(createLink(next, Collections.singletonMap(PARAM_REL, REL_NEXT)));
		}
		if (last != null) {
			links.add(createLink(last, Collections.singletonMap(PARAM_REL, REL_LAST)));
		}
		if (prev != null) {
			links.add(createLink(prev, Collections.singletonMap(PARAM_REL, REL_PREV)));
		}
		if (type != null) {
			links.add(createLink(type, Collections.singletonMap(PARAM_REL, REL_TYPE)));
		}
		if (canonical != null) {
			// A HashMap, so rel and etag may come out in either order.
			Map<String, String> params = new HashMap<>();
			params.put(PARAM_REL, REL_CANONICAL);
			if (etag.isPresent()) {
				params.put(PARAM_ETAG, etag.get());
			}
			links.add(createLink(canonical, params));
		}
		
		// Joined with a bare comma, which of() splits on. Gives an empty string when no link is
		// set.
		return String.join(",", links);
	}

	public Optional<URI> getFirst() {
		return Optional.ofNullable(first);
	}
	
	public Optional<URI> getNext() {
		return Optional.ofNullable(next);
	}
	
	public Optional<URI> getLast() {
		return Optional.ofNullable(last);
	}
	
	public Optional<URI> getPrev() {
		return Optional.ofNullable(prev);
	}
	
	public Optional<URI> getType() {
		return Optional.ofNullable(type);
	}
	
	public Optional<URI> getCanonical() {
		return Optional.ofNullable(canonical);
	}
	
	public Optional<String> getETag() {
		return etag;
	}

	private String createLink(URI uri, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(uri).append('>');
		
		for (Map.Entry<String, String> param : params.entrySet()) {
			sb.append("; ")
				.append(param.getKey())
				.append("=\"").append(param.getValue()).append('\"');
		}
		
		return sb.toString();
	}

	/**
	 * build returns the same instance each time, so setters called after build still change that
	 * object.
	 */
	public static class PagingLinkBuilder {
		private final PagingLink pagingLink;
		
		private PagingLinkBuilder() {
			pagingLink = new PagingLink();
		}
		
		public PagingLinkBuilder first(URI first) {
			pagingLink.first = first;
			return this;
		}

		public PagingLinkBuilder next(URI next) {
			pagingLink.next = next;
			return this;
		}

		public PagingLinkBuilder last(URI last) {
			pagingLink.last = last;
			return this;
		}

		public PagingLinkBuilder prev(URI prev) {
			pagingLink.prev = prev;
			return this;
		}

		public PagingLinkBuilder type(URI type) {
			pagingLink.type = type;
			return this;
		}

		public PagingLinkBuilder canonical(URI canonical, Optional<String> etag) {
			pagingLink.canonical = canonical;
			pagingLink.etag = etag;
			return this;
		}

		public PagingLink build() {
			return pagingLink;
		}
	}
}
