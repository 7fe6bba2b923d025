package com.dorlenex.oslc.server.security.services;

import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.internal.security.SecuritySettings;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Utility class to mark shared cookies as SameSite policy to avoid some browser cookie issue. 
 * A shared cookie has a path which is shared between an OSLC server and an external resource application.
 */
public class SameSiteCookies {
	
	/**
	 * Copy-on-write lets the filter iterate the paths without locking, while setPaths changes
	 * them.
	 */
	private static final Collection<String> PATHS = new CopyOnWriteArrayList<>();

	/**
	 * Set the paths shared by OSLC server and an external resource application 
	 * @param paths paths to set (must not be null)
	 */
	public static synchronized void setPaths(String... paths) {
		// The new paths replace all previous ones; duplicates are kept as given.
		int oldSize = PATHS.size();
		PATHS.addAll(Arrays.asList(paths));
		((List<String>) PATHS).subList(0, oldSize).clear();
	}
	
	static synchronized Collection<String> getPaths() {
		// A read-only view of the live list, not a copy, so later setPaths calls show through.
		return Collections.unmodifiableCollection(PATHS);
	}

	/**
	 * Set the cookie names to be shared by OSLC server and an external resource application 
	 * @param cookies cookie names to set
	 * @throws SettingStoreException if cookie names cannot be stored
	 */
	public static void setDefaultNames(String... cookies) throws SettingStoreException {
		// only take if existing setting has no cookie
		SecuritySettings settings = SecuritySettings.getInstance();
		// Names already stored win, so only the first call on empty settings has any effect.
		if (settings.getSharedCookies().length == 0) {
			settings.setSharedCookies(cookies);
		}
	}

	private SameSiteCookies() {
		// no instance
	}
}
