/*
 * OSLC ResponseInfo resource carrying a total count, a next-page link and a list of member URIs.
 * The OSLC4J annotations on the getters bind each value to its core or RDFS property. Each setter
 * writes a field and its getter reads it back.
 */
package com.dorlenex.oslc.core.process.internal.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.net.URI;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;

/**
 * Generic OSLC response info representation
 * 
 */
@OslcNamespace("http://open-services.net/ns/core#")
@OslcName("ResponseInfo")
@OslcResourceShape(describes = { "http://open-services.net/ns/core#ResponseInfo" })
public class ResponseInfoClientResource extends AbstractResource {

	// Java defaults this to 0 until setTotalCount is called.
	private int totalCount;
	private URI nextPage;
	private List<URI> members;

	public ResponseInfoClientResource() {
		super();
	}

	@OslcPropertyDefinition("http://open-services.net/ns/core#totalCount")
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(final int totalCount) {
		this.totalCount = totalCount;
	}

	@OslcPropertyDefinition("http://open-services.net/ns/core#nextPage")
	public URI getNextPage() {
		return this.nextPage;
	}

	public void setNextPage(final URI nextPage) {
		this.nextPage = nextPage;
	}

	@OslcName("member")
	@OslcPropertyDefinition("http://www.w3.org/2000/01/rdf-schema#member")
	public List<URI> getMembers() {
		// The stored list is read through ResourceFields rather than returned directly.
		return ResourceFields.get(this.members);
	}

	public void setMembers(final List<URI> members) {
		// ResourceFields.set receives both the current and the new list, and its result replaces
		// the field.
		this.members = ResourceFields.set(this.members, members);
	}

}
