/*
 * Runs the broker start-up sequence as a Runnable in a fixed order. It verifies the servlet
 * context parameters and computes the public context location. It then applies default settings,
 * installs the process scope and an optional license configurator, and prepares the stores,
 * deliverable-type mappings and default links appearance. After that it registers TRS feeds,
 * configures SameSite cookies and sets up the managers, and finally records an audit event.
 * Subclasses fill in the abstract hooks: scope, license configurator, stores, per-feed TRS
 * registration and managers. They may extend the parameter list, the settings and the default
 * links appearance. Exceptions not caught inside a step stop every later step.
 */
package com.dorlenex.oslc.broker;

import com.dorlenex.oslc.broker.internal.process.services.Domains;
import com.dorlenex.oslc.broker.internal.trs.services.BrokerTrsFeedManager;
import com.dorlenex.oslc.broker.internal.trs.services.TrsFeeds;
import com.dorlenex.oslc.broker.internal.web.services.SupportToolsService;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.core.process.model.ProcessScope;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.ContextParameter;
import com.dorlenex.oslc.server.ContextParameterVerifier;
import com.dorlenex.oslc.server.ContextParameters;
import com.dorlenex.oslc.server.Options;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.Settings;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.process.LinksAppearanceException;
import com.dorlenex.oslc.server.process.LinksAppearanceStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableTypeMappingStore;
import com.dorlenex.oslc.server.process.internal.deliverables.FileSystemDeliverableTypeMappingStore;
import com.dorlenex.oslc.server.process.model.LinksAppearance;
import com.dorlenex.oslc.server.security.services.LicenseConfigurator;
import com.dorlenex.oslc.server.security.services.SameSiteCookies;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.services.TrsFeedController;
import com.dorlenex.oslc.server.trs.services.TrsFeedManager;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreSynchronizer;

import jakarta.servlet.ServletContext;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BrokerInitializer implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(BrokerInitializer.class);
    /**
     * Server setting flag that records that the default links appearance was already considered
     * once. Later starts therefore never reapply defaults, even if the appearance was emptied
     * afterwards.
     */
    private static final String LINKS_APPEARANCE_INITIALIZED = "com.dorlenex.oslc.broker.links.appearance.initialized";

    /**
     * Source of both the init parameters and the context path used throughout start-up.
     */
    private final ServletContext servletContext;

    protected BrokerInitializer(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    protected final ServletContext getServletContext() {
        return servletContext;
    }

    @Override
    public void run() {
        LOGGER.debug("Initializing Broker settings...");
        verifyBrokerParameters();
        initializeContextLocation();
        initializeSettings();
        ProcessScope.setInstance(createProcessScope());
        // An empty Optional leaves the current LicenseConfigurator instance untouched.
        createLicenseConfigurator().ifPresent(LicenseConfigurator::setInstance);
        LOGGER.debug("Broker settings initialized.");

        LOGGER.debug("Initializing Broker stores...");
        initializeStores();
        initializeDeliverableTypeMappingStore();
        initializeLinksAppearance();
        LOGGER.debug("Broker stores initialized.");

        LOGGER.debug("Initializing Broker TRS services...");
        registerTrsFeeds();
        LOGGER.debug("Broker TRS services initialized.");

        LOGGER.debug("Configuring Broker SameSiteCookies...");
        initializeSecuritySettings();
        LOGGER.debug("Broker SameSiteCookies configured.");

        LOGGER.debug("Configuring Broker managers...");
        initializeManagers();
        LOGGER.debug("Broker managers configured.");

        logApplicationInitialized();
    }

    private void verifyBrokerParameters() {
        // The same list that is verified is handed to SupportToolsService, so it reflects any
        // parameters a subclass adds in collectBrokerParameters.
        var brokerParameters = new ArrayList<ContextParameter<?>>();
        collectBrokerParameters(brokerParameters::add);
        SupportToolsService.SupportToolsParameters.setBrokerParameters(brokerParameters);

        var parameters = ContextParameters.of(getServletContext());
        var verifier = new ContextParameterVerifier(brokerParameters, parameters);
        verifier.run();
    }

    /**
     * Overrides should still pass on the base parameters, or BROKER_HOST and the mapping location
     * would go unverified even though later steps read them.
     */
    protected void collectBrokerParameters(Consumer<ContextParameter<?>> consumer) {
        BrokerParameters.getParameters().forEach(consumer);
    }

    private void logApplicationInitialized() {
        // Any failure is only logged, so a broken audit store cannot make start-up fail at its
        // final step.
        try {
            var message = "Application is initialized";
            LOGGER.info(message);
            var store = AuditStore.getInstance();
            store.store(AuditEvent.builder(message).build());
        } catch (Exception ex) {
            LOGGER.error("Failed to log application initialization", ex);
        }
    }

    private void initializeContextLocation() {
        // calculate context location
        var parameters = ContextParameters.of(getServletContext());
        // BROKER_HOST is required and reduced to its host by Uris.getHost. The context path is
        // appended to it, so a context path of "/broker" yields that host followed by "/broker".
        var brokerHost = BrokerParameters.BROKER_HOST.getValue(parameters);
        var contextLocation = Uris.builder(brokerHost)
            .path(getServletContext().getContextPath())
            .build();
        // This may be the first getInstance call, in which case the Broker extension is created
        // here.
        Broker.getInstance().setContextLocation(contextLocation);
        LOGGER.info("Broker public URL: {}", contextLocation);
    }

    /**
     * Overrides that skip the super call lose the English-only locale setting and the access log
     * header defaults.
     */
    protected void initializeSettings() {
        Options.setEnabledLocales(new Locale[]{Locale.ENGLISH});

        // access log headers to log if not explicitly set
        var parameters = ContextParameters.of(getServletContext());
        var loggingHeaders = parameters.getString("oslc.accessLog.headers");
        // Defaults apply only when the parameter is empty, so any configured value is kept as is.
        if (loggingHeaders.isEmpty()) {
            Options.setAccessLogHeaders(new String[]{"Accept", "Content-Type", "Authorization"});
        }
        // access log masked headers if not explicitly set
        var maskedHeaders = parameters.getString("oslc.accessLog.masked.headers");
        if (maskedHeaders.isEmpty()) {
            // Authorization is both logged by default and masked by default, so its value never
            // appears unmasked unless these parameters are set.
            Options.setAccessLogMaskedHeaders(new String[]{"Authorization"});
        }
    }

    protected abstract ProcessScope createProcessScope();

    protected abstract Optional<LicenseConfigurator> createLicenseConfigurator();

    protected abstract void initializeStores();

    private void initializeDeliverableTypeMappingStore() {
        var parameters = ContextParameters.of(getServletContext());
        // With no configured location nothing is installed and the existing
        // DeliverableTypeMappingStore instance stays in place. A location that is not a directory
        // is still installed, with only a warning.
        BrokerParameters.BROKER_DELIVERABLE_TYPE_MAPPING_LOCATION.getValue(parameters)
            .ifPresent(mappingsLocation -> {
                DeliverableTypeMappingStore.setInstance(new FileSystemDeliverableTypeMappingStore(mappingsLocation));
                if (mappingsLocation.isDirectory()) {
                    LOGGER.info("Using custom deliverable-type/link-type mappings from: {}", mappingsLocation);
                } else {
                    LOGGER.warn("The directory for custom deliverable-type/link-type mappings does not exist: {}", mappingsLocation);
                }
            });
    }

    private void initializeLinksAppearance() {
        // default links appearance when initialized for the first time
        try {
            // The flag is set even when the store already holds attributes. Existing configuration
            // is therefore kept, and defaults are never applied on a later start.
            var linksAppearanceInitialized = Settings.server().getBoolean(LINKS_APPEARANCE_INITIALIZED);
            if (!linksAppearanceInitialized) {
                var initialLinkAppearance = LinksAppearanceStore.getInstance().getLinksAppearance();
                if (initialLinkAppearance.getAttributes().length == 0) {
                    LinksAppearanceStore.getInstance().setLinksAppearance(createDefaultLinksAppearance());
                }
                Settings.server().setBoolean(LINKS_APPEARANCE_INITIALIZED, true);
            }
        } catch (SettingStoreException | LinksAppearanceException e) {
            LOGGER.error("Failed to initialize default links appearance", e);
        }
    }

    /**
     * Produces two attributes, Priority and Status. Each one lists property URIs from several tool
     * vocabularies and ends with the bare name "priority" or "status".
     */
    protected LinksAppearance createDefaultLinksAppearance() {
        return LinksAppearance.attribute("Priority")
                .property("http://open-services.net/ns/cm-x#priority")
                .property("http://atlassian.com/ns/cm#priority")
                .property("http://polarion.plm.automation.siemens.com/oslc#priority")
                .property("http://jazz.net/xmlns/prod/jazz/rqm/process/1.0/hasPriority")
                .property("http://namespaces.dorlenex.com/windchill/cm/1.0#priority")
                .property("http://namespaces.dorlenex.com/windchill/am#state")
                .property("priority")
                .attribute("Status")
                .property("http://open-services.net/ns/cm#status")
                .property("http://polarion.plm.automation.siemens.com/oslc#status")
                .property("http://jazz.net/xmlns/prod/jazz/rqm/process/1.0/hasWorkflowState")
                .property("http://namespaces.dorlenex.com/windchill/am#status")
                .property("http://www.plm.automation.siemens.com/ldf#status")
                .property("status")
                .build();
    }

    private void registerTrsFeeds() {
        // Installed before any feed is registered, because registerTrsFeed(TrsFeed) looks up
        // TrsFeedManager.getInstance to add each controller.
        TrsFeedManager.setInstance(new BrokerTrsFeedManager());

        var processFeed = TrsFeeds.getProcessFeed();
        var processFeedRegistered = registerTrsFeed(processFeed);
        // The process feed gates everything else. If it is not registered, no domain feed is
        // attempted at all.
        if (!processFeedRegistered) {
            LOGGER.debug("TRS feed for {} is not registered, TRS services are out of scope", processFeed.getDomain());
        } else {
            for (var domain : Domains.getSupportedDomains()) {
                var feed = TrsFeeds.getFeed(domain);
                if (!registerTrsFeed(feed)) {
                    var message = "TRS feed for {} is not registered, resources of this domain are not exposed to consuming applications";
                    // A missing software configuration management feed is logged only at debug
                    // level, while any other missing domain feed is a warning.
                    if (Domain.SOFTWARE_CONFIGURATION_MANAGEMENT == domain) {
                        LOGGER.debug(message, feed.getDomain());
                    } else {
                        LOGGER.warn(message, feed.getDomain());
                    }
                }
            }
        }
    }

    /**
     * Reports true only if the subclass invoked the registration function before its
     * registerTrsFeed returned. The AtomicBoolean is needed because the lambda cannot assign a
     * local variable.
     */
    private boolean registerTrsFeed(TrsFeed feed) {
        var registered = new AtomicBoolean(false);
        registerTrsFeed(feed, (trsStore, resourceCollector) -> {
            // A subclass passing a null store or collector gets a NullPointerException from within
            // its own call, and the feed is not registered.
            Objects.requireNonNull(trsStore, "trsStore must not be null");
            Objects.requireNonNull(resourceCollector, "resourceCollector must not be null");

            var synchronizer = new TrsStoreSynchronizer(trsStore);
            TrsFeedManager.getInstance().registerFeedController(new TrsFeedController(feed, synchronizer, resourceCollector));
            LOGGER.debug("Registered TRS feed for {}", feed.getDomain());

            registered.set(true);
            // The synchronizer built over the subclass's store is handed back so the subclass can
            // keep using it.
            return synchronizer;
        });
        return registered.get();
    }

    /**
     * Implementations decide whether a feed is supported and call registrationFunction at most
     * once per feed when it is. Not calling it marks the feed as unregistered.
     */
    protected abstract void registerTrsFeed(TrsFeed feed, BiFunction<TrsStore, TrackedResourceCollector, TrsStoreSynchronizer> registrationFunction);

    private void initializeSecuritySettings() {
        try {
            // Paths are prefixed with the context path, so a context "/broker" covers
            // "/broker/oauth/approveKey" and "/broker/delegated-ui".
            SameSiteCookies.setDefaultNames("JSESSIONID");
            SameSiteCookies.setPaths(
                getServletContext().getContextPath() + "/oauth/approveKey",
                getServletContext().getContextPath() + "/delegated-ui"
            );
        } catch (SettingStoreException e) {
            LOGGER.error("Failed to configure Broker SameSiteCookies settings", e);
        }
    }

    /**
     * Last subclass hook, called after stores, TRS feeds and cookie settings are in place and just
     * before the audit event.
     */
    protected abstract void initializeManagers();
}
