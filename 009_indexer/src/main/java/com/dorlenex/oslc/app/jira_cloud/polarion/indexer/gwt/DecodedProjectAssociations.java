package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt;

import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionAssociation;

import java.util.List;

/**
 * The Linked Data Associations of one project, decoded from a {@code UniversalService.load} answer.
 *
 * @param projectId    the project the answer is about
 * @param associations the associations of the project, as Polarion described them
 */
public record DecodedProjectAssociations(String projectId, List<PolarionAssociation> associations) {

	public DecodedProjectAssociations {
		// List.copyOf gives an unmodifiable copy, so later changes to the caller's list do not
		// show here. A null list or null element throws NullPointerException.
		associations = List.copyOf(associations);
	}

}
