package com.dorlenex.oslc.server.internal.security;

import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.SettingStoreException;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Snapshot of the security settings. It is cached per origin (scheme, host and port) of the
 * requests until invalidate() is called.
 */
public class SecurityFilterConfiguration {
	
	/**
	 * The cache calls this loader on a miss. The request of that first caller decides 'self' for
	 * every later caller on the same origin until the next invalidation.
	 */
	private static class ConfigurationLoader implements Function<String, SecurityFilterConfiguration> {
		
		private final HttpServletRequest request;
		
		private ConfigurationLoader(HttpServletRequest request) {
			this.request = request;
		}
		
		@Override
		public SecurityFilterConfiguration apply(String key) {
			// Defaults for features that are off: all sets are empty. If reading the settings
			// fails, the load fails and nothing is cached.
			boolean frameAncestors = false;
			boolean childSrc = false;
			boolean sameSite = false;
			boolean advancedLogin = false;
			Set<String> sharedCookies = Collections.emptySet();
			URI self = null;
			Set<URI> friends = Collections.emptySet();
			Set<URI> whitelist = Collections.emptySet();
	
			try {
				SecuritySettings settings = SecuritySettings.getInstance();
				frameAncestors = settings.isFrameAncestors();
				childSrc = settings.isChildSrc();
				sameSite = settings.isSameSite();
				// Retrieve friends information only if it is required
				final boolean isWhitelistFriends = (sameSite || frameAncestors) && settings.isWhitelistFriends();
	
				if (sameSite) {
					advancedLogin = settings.isAdvancedLogin();
					sharedCookies = new HashSet<>(Arrays.asList(settings.getSharedCookies()));
					// Only the base location of the request URL is kept. isSameSiteWhitelist
					// compares it against a reduced URI.
					self = getBaseLocation(URI.create(request.getRequestURL().toString()));
				} 
				
				// Friends are loaded when child-src needs them, or when they must be merged into
				// the whitelist.
				if (childSrc || isWhitelistFriends) {
					// The list of friends is required for 'child-src'.
					// If whitelisting of friends is enabled, they are also merged to the white-list
					friends = getFriends();
				} 
				
				if (sameSite || frameAncestors) {
					// getWhitelist returns a new TreeSet, which the addAll below needs. The
					// immutable emptySet default would throw UnsupportedOperationException there.
					whitelist = getWhitelist(settings);
					if (isWhitelistFriends) {
						whitelist.addAll(friends);
					}
				}
			} catch (SettingStoreException e) {
				LOGGER.error("An error occurred when reading security settings", e);
				throw new IllegalStateException("Security settings could not be read", e);
			}
	
			return new SecurityFilterConfiguration(frameAncestors, childSrc, sameSite, advancedLogin, sharedCookies, self, friends, whitelist);
		}
		
		private Set<URI> getFriends() {
			// The TreeSet sorts the entries by URI order. Entries that reduce to the same base
			// location collapse into one.
			final Set<URI> result = new TreeSet<>();
			for (URI friend : SecuritySettings.getRegisteredFriends()) {
				result.add(getBaseLocation(friend));
			}
			return result;
		}
		
		private Set<URI> getWhitelist(SecuritySettings settings) throws SettingStoreException {
			final Set<URI> result = new TreeSet<>();
			for (URI entry : settings.getWhitelist()) {
				result.add(getBaseLocation(entry));
			}
			return result;
		}
	}
	
	private static final Cache<String, SecurityFilterConfiguration> CACHE = Caches.securityFilter(SecurityFilterConfiguration.class.getName());

	/** Logger for this class */
	private static final Logger LOGGER = LoggerFactory.getLogger(SecurityFilterConfiguration.class);

	private final boolean frameAncestors;
	private final boolean childSrc;
	private final boolean sameSite;
	private final boolean advancedLogin;
	private final Set<String> sharedCookies;
	private final URI self;
	private final Set<URI> friends;
	private final Set<URI> whitelist;

	public static SecurityFilterConfiguration getInstance(HttpServletRequest request) {
		// The key is the origin of the request, so requests on one origin share a configuration whose 'self' is that origin.
		return CACHE.get(request.getScheme() + "://" + request.getServerName() + ':' + request.getServerPort(), new ConfigurationLoader(request));
	}
	
	public static void invalidate() {
		CACHE.invalidateAll();
	}

	/**
	 * A malformed URI is logged and kept unchanged, so comparisons use the raw value instead of
	 * failing.
	 */
	private static URI getBaseLocation(URI uri) {
		try {
			return Uris.getHost(uri);
		} catch (RuntimeException e) {
			LOGGER.error("URI format is incorrect", e); //$NON-NLS-1$
			return uri;
		}
	}
	
	private SecurityFilterConfiguration(boolean frameAncestors, boolean childSrc, boolean sameSite, boolean advancedLogin, Set<String> sharedCookies,
			URI self, Set<URI> friends, Set<URI> whitelist) {
		this.frameAncestors = frameAncestors;
		this.childSrc = childSrc;
		this.sameSite = sameSite;
		this.advancedLogin = advancedLogin;
		this.sharedCookies = sharedCookies;
		this.self = self;
		this.friends = friends;
		this.whitelist = whitelist;
	}

	public boolean isFrameAncestors() {
		return frameAncestors;
	}

	public boolean isChildSrc() {
		return childSrc;
	}

	public boolean isSameSite() {
		return sameSite;
	}

	public boolean isAdvancedLogin() {
		return advancedLogin;
	}

	public Set<URI> getFriends() {
		return Collections.unmodifiableSet(this.friends);
	}

	public Set<URI> getWhitelist() {
		return Collections.unmodifiableSet(this.whitelist);
	}

	/**
	 * 'self' is null when same-site is off, so only the whitelist can match then.
	 */
	public boolean isSameSiteWhitelist(URI uri) {
		URI baseLocation = getBaseLocation(uri);
		if (baseLocation.equals(this.self)) {
			return true;
		}

		return this.whitelist.contains(baseLocation);
	}
	
	public Set<String> getSharedCookies() {
		return Collections.unmodifiableSet(this.sharedCookies);
	}

}
