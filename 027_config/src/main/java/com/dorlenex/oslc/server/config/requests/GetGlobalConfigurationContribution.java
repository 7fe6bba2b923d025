/*
 * Finds the local configuration that a global configuration contributes, picking the first one the
 * caller's predicate accepts. It walks the contributions in contribution order and recurses into
 * nested global configurations. Remote configurations are fetched over HTTP, using a client built
 * from the servlet request. Local ones come from the supplied lookup function. Both kinds go
 * through shared static caches. As the recursion returns, the chain of configurations that led to
 * the match is recorded in parentConfigurations, which callHierarchy hands out as a copy.
 */
package com.dorlenex.oslc.server.config.requests;

import com.dorlenex.oslc.client.requests.ResourceRequest;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.domain.config.model.Contribution;
import com.dorlenex.oslc.domain.config.model.OslcConfig;
import com.dorlenex.oslc.domain.config.requests.GetConfiguration;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.config.internal.nls.Errors;
import com.dorlenex.oslc.server.config.internal.nls.Messages;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetGlobalConfigurationContribution implements ResourceRequest<Optional<Configuration>> {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetGlobalConfigurationContribution.class);

	/**
	 * Static caches keyed by configuration URI and shared by every instance. Remotely fetched
	 * configurations go in one and locally resolved ones in the other.
	 */
	private static final Cache<URI, Configuration> globalConfigurations = Caches.gcContributionGlobal();
	private static final Cache<URI, Configuration> localConfigurations = Caches.gcContributionLocal();

	/**
	 * Only the first constructor sets request. Every request.get() call runs only when
	 * globalConfiguration is absent, so the second constructor never touches it.
	 */
	private final Optional<HttpServletRequest> request;
	private final Optional<URI> globalConfigurationURI;
	private final Optional<Configuration> globalConfiguration;
	private final Function<URI, Optional<Configuration>> getConfiguration;
	private final Predicate<Configuration> acceptConfiguration;
	/**
	 * Configurations are pushed at the front while the recursion unwinds, so the deque runs from
	 * the outermost configuration down to the accepted one. It is never cleared.
	 */
	private final Deque<Configuration> parentConfigurations;

	public GetGlobalConfigurationContribution(HttpServletRequest request, URI globalConfiguration, Function<URI, Optional<Configuration>> getConfiguration, Predicate<Configuration> acceptConfiguration) {
		this.request = Optional.of(request);
		this.globalConfigurationURI = Optional.of(globalConfiguration);
		this.globalConfiguration = Optional.empty();
		this.getConfiguration = getConfiguration;
		this.acceptConfiguration = acceptConfiguration;
		this.parentConfigurations = new LinkedList<>();
	}

	/**
	 * Special case when the configuration is known before
	 */
	public GetGlobalConfigurationContribution(Configuration globalConfiguration, Function<URI, Optional<Configuration>> getConfiguration, Predicate<Configuration> acceptConfiguration) {
		this.request = Optional.empty();
		this.globalConfigurationURI = Optional.empty();
		this.globalConfiguration = Optional.of(globalConfiguration);
		this.getConfiguration = getConfiguration;
		this.acceptConfiguration = acceptConfiguration;
		this.parentConfigurations = new LinkedList<>();
	}

	// Try to find a local contribution from the global configuration. This will find the first local contribution
	// accepted by the given predicate, walking nested global configurations.
	@Override
	public Optional<Configuration> call() {
		URI gcURI;
		if (globalConfiguration.isPresent()) {
			gcURI = globalConfiguration.get().getAbout();
		} else {
			gcURI = globalConfigurationURI.get();
		}
		// Passing a null container makes a missing top-level configuration report the
		// global-configuration message rather than the local one.
		return getLocalConfigurationOf(gcURI, null, new HashSet<>());
	}

	public Deque<Configuration> callHierarchy() {
		// The search runs only when nothing has been recorded yet. After an unsuccessful search
		// the deque stays empty, so each later call repeats the search.
		if (parentConfigurations.isEmpty()) {
			this.call();
		}
		return new LinkedList<>(parentConfigurations);
	}

	private Optional<Configuration> getLocalConfigurationOf(URI configurationURI, URI containerConfigurationURI, Set<URI> visitedConfigurations) {
		// The same set is passed to every recursive call. Any URI already met anywhere in the
		// search is therefore skipped, not only one met on the current path.
		if (visitedConfigurations.contains(configurationURI)) {
			return Optional.empty(); // breaking infinite loop on the same call path
		}
		visitedConfigurations.add(configurationURI);
		Configuration configuration;
		if (isLocalResource(configurationURI)) {
			LOGGER.debug("Resolving local contribution of '{}' from local GC", configurationURI);
			configuration = fetchLocalConfiguration(configurationURI, containerConfigurationURI);
		} else {
			LOGGER.debug("Resolving local contribution of '{}' from remote GC", configurationURI);
			configuration = fetchGlobalConfiguration(configurationURI);
		}
		final URI configurationContext = Uris.getContext(configuration.getAbout());
		List<Contribution> contributions = Arrays.asList(configuration.getContributions());
		// Sorted ascending by contribution order, with unordered contributions last. For example,
		// orders 2, null, 1 are visited as 1, 2, null.
		contributions.sort(Comparator.comparing(Contribution::getContributionOrder, Comparator.nullsLast(Comparator.naturalOrder())));
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("matching {} contributions with this server context: {}", contributions.size(), getServerContext());
		}
		for (Contribution contribution : contributions) {
			URI contributionURI = contribution.getConfiguration();
			if (isLocalResource(contributionURI)) {
				Configuration contributionConfiguration = fetchLocalConfiguration(contributionURI, configurationURI);
				// An accepted local contribution wins at once. A rejected one that is itself a
				// global configuration is searched in turn.
				if (acceptConfiguration.test(contributionConfiguration)) {
					LOGGER.debug("'{}' local contribution found", contributionConfiguration);
					parentConfigurations.addFirst(contributionConfiguration);
					// The contribution goes in first and its container is pushed ahead of it. For
					// GC A holding GC B holding local L, the deque ends up as A, B, L.
					parentConfigurations.addFirst(configuration);
					return Optional.of(contributionConfiguration);
				} else if (OslcConfig.isGC(contributionConfiguration)) {
					Optional<Configuration> localContribution = getLocalConfigurationOf(contributionURI, configurationURI, visitedConfigurations); // recursive call
					if (localContribution.isPresent()) {
						parentConfigurations.addFirst(configuration);
						return localContribution;
					}
				} else {
					LOGGER.trace("[-] not matching criteria: {}", contributionURI);
				}
			} else if (configurationContext.equals(Uris.getContext(contributionURI))) {
				Optional<Configuration> localContribution = getLocalConfigurationOf(contributionURI, configurationURI, visitedConfigurations); // recursive call
				if (localContribution.isPresent()) {
					parentConfigurations.addFirst(configuration);
					return localContribution;
				}
			} else {
				LOGGER.trace("[-] not matching context: {}", contributionURI);
			}
		}
		return Optional.empty();
	}

	private Configuration fetchGlobalConfiguration(URI uri) {
		// On a cache miss, the loader runs a GetConfiguration through a web client built from the
		// current servlet request.
		return globalConfigurations.get(uri, u -> {
			return WebAppResourceRequest.call(request.get(), client -> {
				return new GetConfiguration(client, uri).get();
			});
		});
	}

	private Configuration resolveLocalConfiguration(URI uri, URI containerUri) {
		// When the lookup finds nothing, a not-found OSLC error is thrown as an exception. Its
		// message names only the URI if there is no container, and the URI plus its container
		// otherwise.
		Optional<Configuration> conf = getConfiguration.apply(uri);
		if (conf.isPresent()) {
			return conf.get();
		} else {
			String msg;
			if (containerUri == null) {
				msg = NLS.bind(Messages.getInstance().GetGlobalConfigurationContribution_MISSING_GLOBAL_CONFIGURATION, uri);
			} else {
				msg = NLS.bind(Messages.getInstance().GetGlobalConfigurationContribution_MISSING_LOCAL_CONFIGURATION, uri, containerUri);
			}
			final String description = Messages.getInstance().GetGlobalConfigurationContribution_MISSING_CONFIGURATION_GUIDE;
			OslcError error = OslcErrors.notFound(Errors.GetGlobalConfigurationContribution_MISSING_CONFIGURATION, msg).description(description).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Fails with a "not found" error when the configuration couldn't be properly resolved
	 */
	private Configuration fetchLocalConfiguration(URI uri, URI containerConfigurationURI) {
		// The cache key is the URI alone, so the container URI only shapes the error message when
		// a first lookup misses.
		return localConfigurations.get(uri, u -> resolveLocalConfiguration(u, containerConfigurationURI));
	}

	private boolean isLocalResource(URI configurationURI) {
		if (globalConfiguration.isPresent()) {
			// With a configuration given up front, every URI counts as local and is resolved
			// through getConfiguration, so the remote branch is never taken.
			return true; // special case when the configuration is known before
		}
		return Uris.isLocalResource(request.get(), configurationURI);
	}

	/**
	 * Used only for trace logging.
	 */
	private URI getServerContext() {
		if (globalConfiguration.isPresent()) {
			return Uris.getContext(globalConfiguration.get().getAbout());
		} else {
			return Uris.getContext(request.get());
		}
	}

}
