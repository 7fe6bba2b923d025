package com.dorlenex.oslc.app.jira_cloud.polarion.updater.resource;

import jakarta.ws.rs.core.UriBuilder;

/**
 * One row of the association stage: a Polarion association to repoint to a migrated resource.
 *
 * @param newId      the id of the migrated broker resource, i.e. the issue or project key on Jira Cloud
 * @param currentUrl the URL of the association as Polarion knows it today
 */
public record PolarionAssociationMapping(String newId, String currentUrl) {

	/**
	 * The Jira Cloud URL a resource will carry once it has been migrated:
	 * {@code brokerBaseUrl + '/' + <short domain> + "/provider/" + newId}.
	 *
	 * @param brokerBaseUrl the public base URL of the broker, e.g. {@code https://oslc.example.com/bridge}
	 * @param domain        the domain of the association, whose last path segment is the
	 *                      service provider id of the broker
	 * @param newId         the id of the migrated broker resource, e.g. the issue key on Jira Cloud
	 * @return the full Jira Cloud URL of the migrated resource
	 */
	public static String cloudUrl(String brokerBaseUrl, String domain, String newId) {
		return UriBuilder.fromUri(brokerBaseUrl).path(shortDomain(domain)).path("provider").path(newId).build().toString();
	}

	/**
	 * Keeps the last path segment once trailing '#' and '/' are dropped, so ".../ns/cm#" and
	 * ".../ns/cm/" both give "cm". A domain made only of '#' and '/' gives an empty segment. A
	 * domain with no '/' is returned whole.
	 */
	private static String shortDomain(String domain) {
		// drop trailing # and /, then keep the last path segment
		int end = domain.length();
		// Trimming first stops a trailing separator from making the last segment empty.
		while (end > 0 && (domain.charAt(end - 1) == '#' || domain.charAt(end - 1) == '/')) {
			end--;
		}
		String trimmed = domain.substring(0, end);
		int prefixIndex = trimmed.lastIndexOf('/');
		return trimmed.substring(prefixIndex + 1);
	}

}
