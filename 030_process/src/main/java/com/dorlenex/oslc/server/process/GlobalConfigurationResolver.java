package com.dorlenex.oslc.server.process;

import com.dorlenex.oslc.app.jazz.model.GlobalConfigurationAware;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.process.model.ConfigurationTrace;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * API class for resolving application specific resources in the light of a Global Configurations.
 */
public abstract class GlobalConfigurationResolver {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(GlobalConfigurationResolver.class);

	/**
	 * Default used until setInstance is called: it never resolves a trace, so getInstance never
	 * returns null.
	 */
	private static final GlobalConfigurationResolver GC_UNAWARE = new GlobalConfigurationResolver() {
		
		@Override
		public Optional<ConfigurationTrace> resolve(ApplicationArtifact from, ApplicationContainer to, LinkingType linkingType) {
			return Optional.empty();
		}
		
	};
	
	/**
	 * Guarded by the class lock in getInstance and setInstance.
	 */
	private static GlobalConfigurationResolver instance = GC_UNAWARE;

	/**
	 * Obtains the current {@link GlobalConfigurationResolver} instance.
	 * @return the current {@link GlobalConfigurationResolver} instance
	 */
	public static synchronized GlobalConfigurationResolver getInstance() {
		return instance;
	}

	/**
	 * Sets the {@link GlobalConfigurationResolver} instance.
	 * This must be called before any user request is issued, typically when the web application starts.
	 * @param instance the instance to set
	 */
	public synchronized static void setInstance(GlobalConfigurationResolver instance) {
		// Null is refused, so the default can be replaced but never removed.
		GlobalConfigurationResolver.instance = Objects.requireNonNull(instance, "A resolver must be provided");
	}

	/**
	 * Resolves the configuration trace from a given artifact to a given container.
	 * @param from the artifact to link from
	 * @param to the container to link to
	 * @param linkingType the type of link
	 * @return the {@link ConfigurationTrace}, or {@link Optional#empty} if none can be resolved
	 */
	public abstract Optional<ConfigurationTrace> resolve(ApplicationArtifact from, ApplicationContainer to, LinkingType linkingType);

	/**
	 * Returns whether a given target domain is GC aware in the scope of a given application container.
	 * By default, the OSLC AM, CM, QM and RM domains are considered GC aware (CM as compatible), but it may be overridden.
	 * IMPORTANT: if the configuration management is not enabled for the container then the return is NO.
	 * @param container an application container
	 * @param domain the target domain URI
	 * @return whether the requested domain is GC aware
	 */
	public GlobalConfigurationAware getGlobalConfigurationAware (final ApplicationContainer container, final URI domain) {

		// first, do we have configuration management
		boolean isConfigAware = false;
		// A store failure is logged and treated as disabled, so the container is reported as not
		// GC aware instead of the error reaching the caller.
		try {
			isConfigAware = ProjectAreaStore.getInstance ().isConfigurationManagementEnabled (container.getId ());
		} catch (SettingStoreException e) {
			LOGGER.error ("Could not determine whether Configuration Management is enabled for container {}", container.getId (), e);
		}
		if (!isConfigAware) {
			return GlobalConfigurationAware.NO;
		}

		// next, are we GC aware
		switch (domain.toString ()) {
			case "http://open-services.net/ns/cm#":
				return GlobalConfigurationAware.COMPATIBLE;
			case "http://open-services.net/ns/rm#":
			case "http://open-services.net/ns/am#":
			case "http://open-services.net/ns/qm#":
				return GlobalConfigurationAware.YES;
			default:
				return GlobalConfigurationAware.NO;
		}
	}
}
