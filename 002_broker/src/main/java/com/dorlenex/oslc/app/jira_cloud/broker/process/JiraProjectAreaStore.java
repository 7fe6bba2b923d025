/*
 * Presents Jira projects as project areas. It reads every project from ProjectCache and, for the
 * accessible and restricted views, splits them by whether each project id is in PermissionCache's
 * permitted set. All three public queries convert projects through toProjectArea and rethrow
 * OslcWebApplicationException as ProjectAreaStoreException via JiraClients.wrap.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.process;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.client.PermissionCache;
import com.dorlenex.oslc.app.jira_cloud.broker.client.ProjectCache;
import com.dorlenex.oslc.app.jira_cloud.broker.utils.JiraSanitizers;
import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.oslc.server.process.ProjectAreaStoreException;
import com.dorlenex.solstice.core.util.Strings;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraProjectAreaStore extends ProjectAreaStore {

	private static final Logger LOGGER = LoggerFactory.getLogger(JiraProjectAreaStore.class);

	/**
	 * The identifier is the Jira project id and the title is the sanitized name; the description
	 * is set only when the sanitized value is non-null and non-empty, so a blank one leaves it
	 * unset.
	 */
	public static ProjectArea toProjectArea(Project project) {
		ProjectArea projectArea = new ProjectArea();
		projectArea.setIdentifier(project.getId());
		Optional.ofNullable(JiraSanitizers.projectDescription(project))
				.filter(Strings::nonEmpty)
				.ifPresent(projectArea::setDescription);
		projectArea.setTitle(JiraSanitizers.projectName(project));
		return projectArea;
	}

	@Override
	public Collection<ProjectArea> getProjectAreas() throws ProjectAreaStoreException {
		try {
			return getProjectAreas(ProjectCache.getInstance().getProjects());
		} catch (OslcWebApplicationException e) {
			throw JiraClients.wrap(e, ProjectAreaStoreException::new);
		}
	}

	public Collection<ProjectArea> getAccessibleProjectAreas() throws ProjectAreaStoreException {
		try {
			return getProjectAreas(getFilteredProjects(true));
		} catch (OslcWebApplicationException e) {
			throw JiraClients.wrap(e, ProjectAreaStoreException::new);
		}
	}

	public Collection<ProjectArea> getRestrictedProjectAreas() throws ProjectAreaStoreException {
		try {
			return getProjectAreas(getFilteredProjects(false));
		} catch (OslcWebApplicationException e) {
			throw JiraClients.wrap(e, ProjectAreaStoreException::new);
		}
	}

	/**
	 * true keeps projects whose id is permitted and false keeps the rest, so for the same cache
	 * contents the two views split all projects without overlap; for example, 5 projects with 2
	 * permitted ids give 2 accessible and 3 restricted.
	 */
	private Collection<Project> getFilteredProjects(boolean expectedAccessibility) {
		Set<String> permittedProjectIds = PermissionCache.getInstance().getPermittedProjectIds();
		Collection<Project> allProjects = ProjectCache.getInstance().getProjects();
		var retainedProjects = allProjects.stream()
				.filter(project -> {
					boolean actualAccessibility = permittedProjectIds.contains(project.getId());
					if (expectedAccessibility == actualAccessibility) {
						return true; // retained
					}
					return false;
				})
				.toList();

		// The user name is looked up only when trace logging is enabled, so the thread's OAuth
		// identity is consulted only in that case.
		if (LOGGER.isTraceEnabled()) {
			String userName = OAuthIdentity.requireThreadInstance().getUser().getName();
			var accessDescription = expectedAccessibility ? "can" : "cannot";
			LOGGER.trace("User <{}> {} access {} projects out of {}",
					userName,
					accessDescription,
					retainedProjects.size(),
					allProjects.size());
		}

		return retainedProjects;
	}

	private Collection<ProjectArea> getProjectAreas(Collection<Project> projects) {
		// The order of the areas follows the order of the projects passed in.
		return projects.stream().map(JiraProjectAreaStore::toProjectArea).toList();
	}
}
