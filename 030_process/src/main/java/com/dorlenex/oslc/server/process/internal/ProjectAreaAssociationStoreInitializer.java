/*
 * Wraps another association store and makes sure each project area id is initialized once before
 * any call that uses it reaches the delegate. Initialization hands a ProjectAreaInitializer to the
 * lock executor named after the class and the id, and the id is recorded only after that returns
 * without error. Calls with a null or empty id, as getAssociatedProjects makes, skip
 * initialization and go straight to the delegate.
 */
package com.dorlenex.oslc.server.process.internal;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.server.concurrent.lock.LockExecutors;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStore;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStoreException;
import com.dorlenex.solstice.core.util.Strings;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ProjectAreaAssociationStoreInitializer extends ProjectAreaAssociationStore {

	private final ProjectAreaAssociationStore delegate;

	/**
	 * Ids already initialized by this instance; a plain HashSet, read and written only inside the
	 * synchronized getDelegate.
	 */
	private final Set<String> initializedProjectAreas;

	public ProjectAreaAssociationStoreInitializer(ProjectAreaAssociationStore delegate) {
		this.delegate = delegate;
		this.initializedProjectAreas = new HashSet<>();
	}

	/**
	 * Synchronized on this instance, so while one area initializes all calls through this store
	 * wait. If initialize throws, the id is not added and the next call retries it.
	 */
	private synchronized ProjectAreaAssociationStore getDelegate(String projectAreaId) throws ProjectAreaAssociationStoreException {
		if (Strings.nonEmpty(projectAreaId) && !this.initializedProjectAreas.contains(projectAreaId)) {
			initialize(this.delegate, projectAreaId);
			this.initializedProjectAreas.add(projectAreaId);
		}
		return this.delegate;
	}

	private static void initialize(ProjectAreaAssociationStore store, String projectAreaId) throws ProjectAreaAssociationStoreException {
		try {
			// For id "PA1" the lock name is "ProjectAreaAssociationStoreInitializer_PA1", so each
			// project area gets its own named lock.
			String lockName = ProjectAreaAssociationStoreInitializer.class.getSimpleName() + '_' + projectAreaId;
			ProjectAreaInitializer initializer = new ProjectAreaInitializer(store, projectAreaId);
			LockExecutors.get(lockName).execute(initializer);
		} catch (ProjectAreaAssociationStoreException e) {
			throw e;
		} catch (Exception e) {
			String message = "Failed to initialize the project associations store";
			throw new ProjectAreaAssociationStoreException(message, e);
		}
	}

	@Override
	public Collection<ProjectAreaAssociation> getAssociations(String projectAreaId) throws ProjectAreaAssociationStoreException {
		return getDelegate(projectAreaId).getAssociations(projectAreaId);
	}

	@Override
	public Collection<ProjectAreaAssociation> addAssociations(String projectAreaId, Collection<ProjectAreaAssociation> associations) throws ProjectAreaAssociationStoreException {
		return getDelegate(projectAreaId).addAssociations(projectAreaId, associations);
	}

	@Override
	public Collection<ProjectAreaAssociation> deleteAssociations(String projectAreaId, Collection<String> associationIds) throws ProjectAreaAssociationStoreException {
		return getDelegate(projectAreaId).deleteAssociations(projectAreaId, associationIds);
	}

	@Override
	public boolean isProjectAreaAssociated(String projectAreaId) throws ProjectAreaAssociationStoreException {
		return getDelegate(projectAreaId).isProjectAreaAssociated(projectAreaId);
	}

	@Override
	public Set<String> getAssociatedProjects() throws ProjectAreaAssociationStoreException {
		// No id is passed, so this call never starts an initialization.
		return getDelegate(null).getAssociatedProjects();
	}
}
