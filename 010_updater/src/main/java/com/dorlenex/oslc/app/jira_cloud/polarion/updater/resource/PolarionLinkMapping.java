package com.dorlenex.oslc.app.jira_cloud.polarion.updater.resource;

import java.text.MessageFormat;

import javax.xml.namespace.QName;

/**
 * One row of the link stage: a link of a source resource whose target is to be rewritten
 * to a migrated broker resource.
 *
 * @param newId     the id of the migrated broker resource, i.e. the issue or project key on Jira Cloud
 * @param sourceUrl the URL of the resource holding the link, i.e. the resource which is fetched, edited, and pushed back
 * @param linkType  the property URI denoting the link
 * @param targetUrl the current URL of the linked resource
 */
public record PolarionLinkMapping(String newId, String sourceUrl, String linkType, String targetUrl) {

	/**
	 * The qualified name of a property, split at the last {@code #}, or failing that at the last {@code /}.
	 *
	 * @param propertyUri a property URI
	 * @return the qualified name, the namespace includes the separator
	 * @throws IllegalArgumentException if the URI has no separator or ends with it
	 */
	public static QName toQName(String propertyUri) {
		// "...#relatedChangeRequest" splits into namespace "...#" and local part
		// "relatedChangeRequest". Without '#', ".../x/affects" splits into ".../x/" and "affects".
		int separator = propertyUri.lastIndexOf('#');
		if (separator < 0) {
			// no '#': fall back to the last path segment
			separator = propertyUri.lastIndexOf('/');
		}
		// A trailing separator would leave an empty local part. A URI ending with '#' is rejected
		// here rather than split at a '/'.
		if (separator < 0 || separator == propertyUri.length() - 1) {
			throw new IllegalArgumentException("Not a property definition URI: " + propertyUri);
		}
		return new QName(propertyUri.substring(0, separator + 1), propertyUri.substring(separator + 1));
	}

	/**
	 * The qualified name of the link property.
	 *
	 * @return the qualified name, the namespace includes the separator
	 */
	public QName toQName() {
		return toQName(linkType);
	}

	@Override
	public String toString() {
		return MessageFormat.format("{0} {1} -> {2}", sourceUrl, linkType, newId);
	}

}
