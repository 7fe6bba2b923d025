package com.dorlenex.oslc.app.jira_cloud.indexer.provider;

import com.dorlenex.oslc.app.jira_cloud.core.model.ProjectRef;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.GcVersion;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.LinkTypeDeliverable;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.ProjectAssociation;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.RemoteLink;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Each find...ByProject method passes records to the consumer one at a time and returns how many
 * it passed. The resolve methods return whole lists. Closing releases the underlying resources, so
 * use the provider in try-with-resources.
 */
public interface DataProvider extends AutoCloseable {

	/**
	 * Application type a remote link must carry to be returned.
	 */
	String APP_TYPE = "com.dorlenex.oslc.app.jira";


	/**
	 * Resolve full {@link ProjectRef} entries for the given migrated project ids.
	 *
	 * @param migratedProjectIds ids of the migrated projects
	 * @return the {@link ProjectRef} entries found for those ids
	 */
	List<ProjectRef> findMigratedProjects(Set<Long> migratedProjectIds);


	/**
	 * Resolve full {@link ProjectRef} entries from a set of project keys.
	 *
	 * @param projectKeys project keys (e.g. {@code ["PROJ1", "PROJ2"]})
	 * @return found references, typically one per key — order not guaranteed
	 */
	List<ProjectRef> resolveProjectRefs(Set<String> projectKeys);

	/**
	 * Streams project associations matching the given project.
	 */
	Long findProjectAssociationsByProject(ProjectRef project, Consumer<ProjectAssociation> consumer);

	/**
	 * Streams remotelinks matching the given project and type.
	 */
	Long findRemoteLinksByProject(ProjectRef project, Consumer<RemoteLink> consumer);

	/**
	 * Streams global configuration versions matching the given project.
	 */
	Long findGcVersionsByProject(ProjectRef project, Consumer<GcVersion> consumer);

	/**
	 * Streams LinkType deliverable mappings for a project.
	 * Each record associates a link type with a deliverable.
	 *
	 * @param project   project reference
	 * @param consumer  called once per LinkType deliverable mapping found
	 * @return          the total number of linkType deliverable mappings found
	 */
	Long findLinkTypeDeliverablesByProject(ProjectRef project, Consumer<LinkTypeDeliverable> consumer);

	/**
	 * Narrowed to throw no checked exception, so try-with-resources callers need no catch for
	 * close.
	 */
	@Override
	void close();
}
