/*
 * Maps one project-area association to a row of project_area_association, keyed by its identifier.
 * The row holds the owning project, the link type and the flattened service provider title, uri
 * and details. The project_id index backs the store's lookups by project.
 */
package com.dorlenex.oslc.server.orm.internal.associations;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

@Entity
@Table(name = "project_area_association", indexes = {
		@Index(name = "project_id_i", columnList = "project_id")
})
public class ProjectAreaAssociationEntity {

	// This primary key is what the store's merge matches to overwrite a row and what its find
	// looks rows up by.
	@Id
	@NotNull
	@Column
	private String identifier;

	@NotNull
	@Column(name = "project_id")
	private String projectId;

	@NotNull
	@Column(name = "link_type")
	private String linkType;
	
	// The uri and details columns are capped at 500 characters, while title keeps the JPA default
	// length of 255.
	@NotNull
	@Column(length = 500)
	private String uri;
	
	@NotNull
	private String title;
		
	@NotNull
	@Column(length = 500)
	private String details;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}	
}
