/*
 * Immutable pair of counts, impacted links and impacted artifacts, set once in the constructor and
 * afterwards only read through the getters.
 */
package com.dorlenex.oslc.server.core;

public class FriendRehostingPreview {

	private final long impactedLinks;
	private final long impactedArtifacts;

	public FriendRehostingPreview(long impactedLinks, long impactedArtifacts) {
		this.impactedLinks = impactedLinks;
		this.impactedArtifacts = impactedArtifacts;
	}

	public long getImpactedLinks() {
		return impactedLinks;
	}

	public long getImpactedArtifacts() {
		return impactedArtifacts;
	}
}
