package com.dorlenex.oslc.core.model;

import javax.xml.namespace.QName;

/**
 * Base class to define a namespace, that is a vocabulary (set of elements with a common URI prefix).
 */
public class Namespace {

	/**
	 * Parse the specific URI to extract the common name and return it as a QName.
	 * @param uri the URI of one element of the namespace
	 * @return the extracted QName (with uri being the namespace URI, and localPart being the element's local name)
	 */
	public static QName parseQName(String uri) {
		int index = Math.max(uri.lastIndexOf('/'), uri.lastIndexOf('#'));
		if ((index < 0) || (index + 1 == uri.length())) { 
			throw new IllegalArgumentException("Invalid URI for a namespace element: " + uri);
		}

		String namespace = uri.substring(0, index + 1);
		String localPart = uri.substring(index + 1);
		return new QName(namespace, localPart);
	}

	private final String uri;
	private final String prefix;

	public Namespace(String uri, String prefix) {
		// Both are checked here so that hashCode, equals and getQName never meet a null uri.
		if (uri == null) {
			throw new IllegalArgumentException("URI must not be null");
		}
		if (prefix == null) {
			throw new IllegalArgumentException("Prefix must not be null");
		}
		this.prefix = prefix;
		this.uri = uri;
	}

	/**
	 * Get the default URI of this namespace (this is the common prefix of all elements in this namespace).
	 * @return the common URI
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * Get the default prefix of this namespace.
	 * @return the common prefix
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Get a named element of the namespace.
	 * @param uri element URI. Can be the element full URI (uri + name), its prefixed form or its local name (name).
	 * @return the element QName 
	 */
	public QName getQName(String uri) {
		if (uri == null) {
			throw new IllegalArgumentException("URI must not be null");
		}
		if (uri.isEmpty()) {
			throw new IllegalArgumentException("URI must not be empty");
		}

		// The last ':' picks the form. No ':' means a local name, a ':' with no '/' means a
		// prefixed name, and anything else is a full URI.
		int index = uri.lastIndexOf(':');
		if (index < 0) {
			// local name
			String localPart = uri;
			return new QName(this.uri, localPart, prefix);
		}
		if (index == uri.length() - 1) {
			throw new IllegalArgumentException("The URI does not contain a local part");
		}
		if (uri.indexOf('/') < 0) {
			// prefixed
			String localPart = uri.substring(index + 1);
			return new QName(this.uri, localPart, prefix);
		}

		// full URI
		if (!uri.startsWith(getUri())) {
			throw new IllegalArgumentException("Namespace mismatch");
		}
		if (uri.length() == getUri().length()) {
			throw new IllegalArgumentException("The URI does not contain a local part");
		}

		String localPart = uri.substring(getUri().length());
		return new QName(this.uri, localPart, prefix);
	}

	/**
	 * Get a named element of the namespace.
	 * @param uri element URI. Can be the element full URI (uri + name), its prefixed form or its local name (name).
	 * @return the element name in its appropriate prefixed form.
	 */
	public String getPrefixed(String uri) {
		return prefix + ":" + getQName(uri).getLocalPart();
	}

	@Override
	public int hashCode() {
		// Only the URI counts for hash and equality, so two namespaces that differ only by prefix
		// are equal.
		return uri.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Namespace)) {
			return false;
		}
		Namespace other = ((Namespace) obj);
		return uri.equals(other.uri);
	}

	@Override
	public String toString() {
		return uri;
	}
}
