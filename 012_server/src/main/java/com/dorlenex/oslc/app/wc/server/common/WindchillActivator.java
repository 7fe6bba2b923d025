/*
 * Boots the Windchill side of the OSLC server in a fixed order. Properties from the configuration
 * file are first copied into system properties. The thread factory, process scope, cluster cache
 * factory and job scheduler are then installed as global defaults. Store and resolver singletons,
 * the SameSite cookie settings and TRS are set up inside a temporary session context, and the
 * earlier context is put back afterwards. All state is shared through static setters on framework
 * classes, so later code sees whatever start left there. The NLS locale property is set last, so
 * it overrides any value copied from the file.
 */
package com.dorlenex.oslc.app.wc.server.common;

import com.dorlenex.oslc.app.wc.server.admin.WindchillSettingStore;
import com.dorlenex.oslc.app.wc.server.common.cache.WindchillCacheBuilder;
import com.dorlenex.oslc.app.wc.server.common.util.PropertyUtils;
import com.dorlenex.oslc.app.wc.server.core.WindchillAuditStore;
import com.dorlenex.oslc.app.wc.server.core.WindchillFriendRehostingManager;
import com.dorlenex.oslc.app.wc.server.license.WindchillLicenseConfigurator;
import com.dorlenex.oslc.app.wc.server.oauth.services.WindchillPersonStore;
import com.dorlenex.oslc.app.wc.server.process.WindchillGlobalConfigurationResolver;
import com.dorlenex.oslc.app.wc.server.process.WindchillLinksAppearanceStore;
import com.dorlenex.oslc.app.wc.server.process.WindchillProcessSchemePolicyStore;
import com.dorlenex.oslc.app.wc.server.process.WindchillProcessSchemeStore;
import com.dorlenex.oslc.app.wc.server.process.WindchillProjectAreaAssociationStore;
import com.dorlenex.oslc.app.wc.server.process.WindchillProjectAreaStore;
import com.dorlenex.oslc.app.wc.server.process.model.WindchillArtifactResolver;
import com.dorlenex.oslc.app.wc.server.trs.WindchillTrsService;
import com.dorlenex.oslc.core.cache.CacheBuilder;
import com.dorlenex.oslc.core.process.model.AssociationType;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.core.process.model.ProcessScope;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.core.util.Threads;
import com.dorlenex.oslc.server.SettingStore;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.Settings;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.concurrent.lock.LockExecutors;
import com.dorlenex.oslc.server.core.FriendRehostingManager;
import com.dorlenex.oslc.server.core.PersonStore;
import com.dorlenex.oslc.server.core.jobs.JobScheduler;
import com.dorlenex.oslc.server.core.jobs.Jobs;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.GlobalConfigurationResolver;
import com.dorlenex.oslc.server.process.LinksAppearanceStore;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStore;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.security.services.LicenseConfigurator;
import com.dorlenex.oslc.server.security.services.SameSiteCookies;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.util.WTException;

/**
 * Windchill application life cycle initialization.
 *
 */
public class WindchillActivator {
    private static final Logger LOGGER = LoggerFactory.getLogger(WindchillActivator.class);

    /**
     * Only static methods are used, so the class is never instantiated.
     */
    private WindchillActivator() {
    }

    /**
     * Initializes the various services.
     */
    public static synchronized void start() {
        // set system properties (read from config file)
        initializeSystemProperties();

        // set default thread factory (Windchill specific)
        Threads.setThreadFactory(new WindchillSessionThreadFactory());

        // set process scope
        ProcessScope.setInstance(createProcessScope());

        // set cluster cache factory (Windchill specific)
        CacheBuilder.setClusterFactory(() -> new WindchillCacheBuilder<>());

        // create and set scheduler
        JobScheduler.setInstance(Jobs.createScheduler(runner -> job -> {
            // Each scheduled job runs in a fresh session context. The context returned here is
            // restored in finally, so the administrator identity set for the job does not stay on
            // the scheduler thread.
            SessionContext previousContext = SessionContext.newContext();
            try {
                // The job runs only if administrator access is granted. On a WTException the job
                // is skipped and only the error is logged.
                SessionHelper.manager.setAdministrator();
                runner.run(job);
            } catch (WTException e) {
                LOGGER.error("Cannot get administrator access to execute job.", e);
            } finally {
                SessionContext.setContext(previousContext);
            }
        }));

        // Stores, cookie settings and TRS are set up in their own session context. The value
        // returned here is restored in finally even if one of these steps throws.
        SessionContext previous = SessionContext.newContext();
        try {
            // declare Windchill specific stores
            initStores();

            // update SameSite cookies configuration
            initCookies();

            // initialize TRS
            WindchillTrsService.initTrs();
        } finally {
            SessionContext.setContext(previous);
        }

        // restrict NLS locales to English
        System.setProperty("com.dorlenex.oslc.nls.locales", Locale.ENGLISH.toString());
    }

    /**
     * Set application specific factories for Windchill (e.g. stores).
     */
    private static void initStores() {
        // Registers the Windchill implementation of each shared singleton. Framework code that
        // asks these classes for their instance afterwards gets the Windchill-backed one.
        PersonStore.setInstance(new WindchillPersonStore());
        SettingStore.setInstance(new WindchillSettingStore());
        ProjectAreaAssociationStore.setInstance(new WindchillProjectAreaAssociationStore());
        ProjectAreaStore.setInstance(new WindchillProjectAreaStore());
        ApplicationArtifactResolver.setInstance(new WindchillArtifactResolver());
        GlobalConfigurationResolver.setInstance(new WindchillGlobalConfigurationResolver());
        ProcessSchemeStore.setInstance(new WindchillProcessSchemeStore());
        ProcessSchemePolicyStore.setInstance(new WindchillProcessSchemePolicyStore());
        // From here on, a lock name handed to LockExecutors is turned into an executor by
        // WindchillLockExecutorFactory.
        LockExecutors.setFactory(new WindchillLockExecutorFactory());
        LinksAppearanceStore.setInstance(new WindchillLinksAppearanceStore());
        AuditStore.setInstance(new WindchillAuditStore());
        FriendRehostingManager.setInstance(new WindchillFriendRehostingManager());
        LicenseConfigurator.setInstance(new WindchillLicenseConfigurator());
    }

    /**
     * Sets the defaults cookie names and location that must impact the SameSite policy.
     *
     * If not set by the administrator, the "samesite" setting is activated by default when a license setting is present.
     */
    private static void initCookies() {
        // The samesite setting is forced to true only when a license setting exists and samesite
        // has no value at all. For example, with a license present and samesite unset it becomes
        // true, while a stored "false" is left as it is.
        try {
            // force "samesite" cookie by default when a license is set
            if (Settings.server().getString("com.dorlenex.oslc.security.license").isPresent()
                    && Settings.server().getString("com.dorlenex.oslc.security.samesite").isEmpty()) {
                Settings.server().setBoolean("com.dorlenex.oslc.security.samesite", true);
            }
        } catch (SettingStoreException e) {
            // A settings failure is only logged, so the cookie path and names below are still
            // configured.
            LOGGER.error("An error occurred while accessing settings for {} ", "com.dorlenex.oslc.security.samesite", e);
        }

        // adapts OOB SameSite settings: Windchill path at the front
        String oslcPath = UriBuilder.fromPath("/" + getContextPath()).path("oslc-connect").build().getPath();
        // With the fallback context path the result is "/Windchill/oslc-connect", and with a
        // configured "wc" it is "/wc/oslc-connect". This replaces the framework's default path
        // list with this single path.
        SameSiteCookies.setPaths(new String[] { oslcPath });

        // The JSESSIONID cookie is the default name to receive the SameSite attribute; a settings
        // failure here is only logged.
        try {
            // defines default cookie names to add "samesite"
            SameSiteCookies.setDefaultNames(new String[] { "JSESSIONID" });
            LOGGER.info("SameSite cookies configured");
        } catch (SettingStoreException e) {
            LOGGER.error("An error occurred when updating security settings", e);
        }
    }

    /**
     * Returns the configured windchill.contextPath as it is, even if empty. It falls back to
     * "Windchill" when the key is missing or the file cannot be read, logging an error in both
     * cases.
     */
    private static String getContextPath() {
        try {
            Properties props = PropertyUtils.getProperties();
            if (props.containsKey("windchill.contextPath")) {
                return props.getProperty("windchill.contextPath");
            } else {
                LOGGER.error("No Context Path found in properties file!");
            }

        } catch (IOException e) {
            LOGGER.error("Could not get Context Path from properties file!", e);
        }

        return "Windchill";
    }

    /**
     * On startup, copies the values of the properties file into the system properties.
     */
    private static void initializeSystemProperties() {
        try {
            Properties properties = PropertyUtils.getProperties();

            for (String stringPropertyName : properties.stringPropertyNames()) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Property read {}: {}", stringPropertyName, properties.getProperty(stringPropertyName));
                }
                // Each file property overwrites any system property of the same name already set,
                // for example one given on the command line.
                System.setProperty(stringPropertyName, properties.getProperty(stringPropertyName));
            }

            // If there is no option oslc.forceXMLAbbreviatedForServiceProviders set, we set it to true
            Optional<String> value = Optional.ofNullable(System.getProperty("oslc.forceXMLAbbreviatedForServiceProviders"));
            // The default of true applies only when neither the file nor the JVM supplied a value.
            // Because this is inside the try, the default is also skipped when reading the file
            // fails.
            if (!value.isPresent()) {
                System.setProperty("oslc.forceXMLAbbreviatedForServiceProviders", Boolean.TRUE.toString());
                LOGGER.debug("Option oslc.forceXMLAbbreviatedForServiceProviders is changed to: true");
            }

        } catch (IOException e) {
            LOGGER.warn("Could not read properties", e);
        }
    }

    private static ProcessScope createProcessScope() {
        // Limits the process scope to architecture resources and change requests. The link types
        // listed after each association call are the ones grouped under that association.
        return ProcessScope.builder()
            .resource(ResourceType.ARCHITECTURE_RESOURCE, ResourceType.CHANGE_REQUEST)
            .
                association(AssociationType.TESTED_BY)
            .
                link(LinkType.TESTED_BY_TEST_CASE, LinkType.BLOCKS_TEST_EXECUTION_RECORD, LinkType.AFFECTS_TEST_RESULT)
            .
                association(AssociationType.TRACKS)
            .
                link(LinkType.RELATED_TEST_PLAN, LinkType.RELATED_TEST_CASE, LinkType.RELATED_TEST_EXECUTION_RECORD, LinkType.RELATED_TEST_SCRIPT)
            .
                association(AssociationType.VALIDATED_BY_ARCHITECTURE_ELEMENTS)
            .
                link(LinkType.VALIDATED_BY)
            .
                association(AssociationType.RELATED_TO)
            .
                link(LinkType.RELATED_CHANGE_REQUEST, LinkType.AFFECTS_PLAN_ITEM, LinkType.AFFECTED_BY_DEFECT, LinkType.TRACKS_WORK_ITEM, LinkType.TRACKED_WORK_ITEM)
            .
                association(AssociationType.IMPLEMENTS)
            .
                link(LinkType.IMPLEMENTS_REQUIREMENT, LinkType.AFFECTS_REQUIREMENT)
            .
                association(AssociationType.TRACKS_RM)
            .
                link(LinkType.TRACKS_REQUIREMENT)
            .
                association(AssociationType.RELATED_TO_AM)
            .
                link(LinkType.TRACKS_AM, LinkType.ALLOCATES, LinkType.REALIZES)
            .
                association(AssociationType.ELABORATES)
            .
                link(LinkType.DERIVES, LinkType.REFINE, LinkType.SATISFY, LinkType.TRACE)
            .build();
    }
}
