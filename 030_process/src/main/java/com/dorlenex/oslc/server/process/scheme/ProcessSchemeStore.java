package com.dorlenex.oslc.server.process.scheme;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemeStoreInitializer;
import com.dorlenex.oslc.server.process.scheme.model.ProcessScheme;

import java.util.Collection;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores Process schemes along with their project areas associations.
 * 
 * Custom implementations must be registered by calling
 * {@code ProcessSchemeStore.setInstance()}.
 */
public abstract class ProcessSchemeStore {

	/**
	 * Used only to log the missing-instance error raised by getInstance.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ProcessSchemeStore.class);

	/**
	 * Holds the wrapper built in setInstance, never the raw store that was passed in. It is only
	 * accessed under the class lock.
	 */
	private static ProcessSchemeStore instance;

	/**
	 * Gets scheme store singleton.
	 * 
	 * @return scheme store singleton.
	 */
	public static synchronized ProcessSchemeStore getInstance() {
		// Throws a logged server error instead of returning null, both when no store was ever
		// registered and after setInstance(null).
		if (instance == null) {
			String msg = "OSLC application is not properly initialized. Please contact your administrator.";
			OslcError error = OslcErrors.serverError(Errors.ProcessSchemeStore_NO_INSTANCE_AVAILABLE, msg).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		return instance;
	}

	/**
	 * Sets scheme store singleton. The specified store is wrapped in a
	 * {@code ProcessSchemeStoreInitializer}.
	 * 
	 * @param instance scheme store singleton.
	 */
	public static synchronized void setInstance(ProcessSchemeStore instance) {
		// Every registered store is wrapped, so getInstance never returns the very object that was
		// passed in, and identity checks against the custom store fail. Registering the same store
		// twice makes two separate wrappers. Null skips wrapping and clears the singleton.
		ProcessSchemeStore.instance = (instance == null) ? null : new ProcessSchemeStoreInitializer(instance);
	}

	/**
	 * Gets all Process schemes associated as participants of this server.
	 * 
	 * @return the list of schemes
	 * @throws ProcessSchemeStoreException if anything wrong happens
	 */
	public abstract Collection<ProcessScheme> getSchemes() throws ProcessSchemeStoreException;

	/**
	 * Gets specified scheme.
	 * 
	 * @param schemeIdentifier the scheme identifier
	 * @return the scheme if found
	 * @throws ProcessSchemeStoreException if anything wrong happens
	 */
	public abstract Optional<ProcessScheme> getScheme(String schemeIdentifier) throws ProcessSchemeStoreException;

	/**
	 * Adds specified Process scheme to the known list of schemes associated to this
	 * server, replacing any previously stored scheme with same identifier.
	 * 
	 * @param scheme a Process scheme
	 * @throws ProcessSchemeStoreException if anything wrong happens
	 */
	public abstract void addScheme(ProcessScheme scheme) throws ProcessSchemeStoreException;

	/**
	 * Removes specified scheme from the known list of schemes associated to this
	 * server.
	 * 
	 * @param schemeIdentifier the identifier of the scheme to be removed
	 * @throws ProcessSchemeStoreException if anything wrong happens
	 */
	public abstract void removeScheme(String schemeIdentifier) throws ProcessSchemeStoreException;

	/**
	 * Updates specified Process scheme in the known list of schemes associated to
	 * this server.
	 * 
	 * @param scheme a Process scheme
	 * @throws ProcessSchemeStoreException if anything wrong happens
	 */
	public abstract void updateScheme(ProcessScheme scheme) throws ProcessSchemeStoreException;

	/**
	 * Gets the Process scheme associated with specified project area.
	 * 
	 * @param projectAreaIdentifier the identifier of a project area
	 * @return the scheme that the specified project area belongs to (null if not
	 *         related to any)
	 * @throws ProcessSchemeStoreException if anything wrong happens
	 */
	public abstract String getProjectAreaScheme(String projectAreaIdentifier) throws ProcessSchemeStoreException;

	/**
	 * Sets the Process scheme of specified project area.
	 * 
	 * @param projectAreaIdentifier the identifier of a project area
	 * @param schemeIdentifier      the scheme identifier (null if should not be
	 *                              related to any)
	 * @throws ProcessSchemeStoreException if anything wrong happens
	 */
	public abstract void setProjectAreaScheme(String projectAreaIdentifier, String schemeIdentifier) throws ProcessSchemeStoreException;

	/**
	 * Gets project areas related to specified scheme.
	 * 
	 * @param schemeIdentifier the scheme identifier
	 * @return the identifiers of project areas related to specified scheme
	 * @throws ProcessSchemeStoreException if anything wrong happens
	 */
	public abstract Collection<String> getSchemeProjectAreas(String schemeIdentifier) throws ProcessSchemeStoreException;

}
