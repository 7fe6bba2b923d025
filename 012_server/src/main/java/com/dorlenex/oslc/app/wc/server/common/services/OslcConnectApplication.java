/*
 * Assembles the set of JAX-RS classes the application deploys: provider classes from two
 * registries, request filters and the resource services of each functional area. The set is handed
 * to the DefaultApplication constructor.
 */
package com.dorlenex.oslc.app.wc.server.common.services;

import com.dorlenex.oslc.app.wc.server.admin.services.AdminService;
import com.dorlenex.oslc.app.wc.server.am.services.AMResourceService;
import com.dorlenex.oslc.app.wc.server.am.services.AMService;
import com.dorlenex.oslc.app.wc.server.am.services.AMServiceProviderCatalogService;
import com.dorlenex.oslc.app.wc.server.am.services.AMServiceProviderService;
import com.dorlenex.oslc.app.wc.server.am.services.AMTrsService;
import com.dorlenex.oslc.app.wc.server.cm.services.CMLinkingSettingsService;
import com.dorlenex.oslc.app.wc.server.cm.services.CMService;
import com.dorlenex.oslc.app.wc.server.cm.services.CMServiceProviderCatalogService;
import com.dorlenex.oslc.app.wc.server.cm.services.CMServiceProviderService;
import com.dorlenex.oslc.app.wc.server.cm.services.CMTrsService;
import com.dorlenex.oslc.app.wc.server.cm.services.ChangeNoticeService;
import com.dorlenex.oslc.app.wc.server.cm.services.ChangeRequestService;
import com.dorlenex.oslc.app.wc.server.cm.services.DeliverableService;
import com.dorlenex.oslc.app.wc.server.cm.services.ProblemReportService;
import com.dorlenex.oslc.app.wc.server.config.services.ComponentService;
import com.dorlenex.oslc.app.wc.server.config.services.ConfigService;
import com.dorlenex.oslc.app.wc.server.config.services.ConfigServiceProviderCatalogService;
import com.dorlenex.oslc.app.wc.server.config.services.ConfigServiceProviderService;
import com.dorlenex.oslc.app.wc.server.config.services.ConfigurationService;
import com.dorlenex.oslc.app.wc.server.config.services.internal.WindchillGlobalConfigurationService;
import com.dorlenex.oslc.app.wc.server.core.services.AccessContextService;
import com.dorlenex.oslc.app.wc.server.core.services.PublisherService;
import com.dorlenex.oslc.app.wc.server.core.services.WindchillPersonService;
import com.dorlenex.oslc.app.wc.server.core.services.WindchillRootServicesService;
import com.dorlenex.oslc.app.wc.server.help.services.WindchillHelpServices;
import com.dorlenex.oslc.app.wc.server.install.migration.MigrationFilter;
import com.dorlenex.oslc.app.wc.server.license.LicenseFilter;
import com.dorlenex.oslc.app.wc.server.process.services.DiscoveryLinkIndexService;
import com.dorlenex.oslc.app.wc.server.process.services.ProcessTrsService;
import com.dorlenex.oslc.app.wc.server.process.services.WindchillLinkingService;
import com.dorlenex.oslc.app.wc.server.process.services.WindchillProjectAreaService;
import com.dorlenex.oslc.app.wc.server.process.services.WindchillProxyServices;
import com.dorlenex.oslc.core.application.DefaultApplication;
import com.dorlenex.oslc.core.provider.OslcProvidersRegistry;
import com.dorlenex.oslc.server.core.services.JobConfigService;
import com.dorlenex.oslc.server.oauth.services.ConsumerService;
import com.dorlenex.oslc.server.oauth.services.FriendRehostingService;
import com.dorlenex.oslc.server.oauth.services.FriendService;
import com.dorlenex.oslc.server.oauth.services.OslcOAuthService;
import com.dorlenex.oslc.server.process.links.services.LinkAppearanceService;
import com.dorlenex.oslc.server.process.scheme.services.ProcessSchemePolicyService;
import com.dorlenex.oslc.server.process.scheme.services.ProcessSchemeService;
import com.dorlenex.oslc.server.process.services.AssociationTypeService;
import com.dorlenex.oslc.server.process.services.GlobalConfigurationService;
import com.dorlenex.oslc.server.process.services.ProjectAreaAssociationService;
import com.dorlenex.oslc.server.security.services.LicenseService;
import com.dorlenex.oslc.server.security.services.SecurityConfigurationService;
import com.dorlenex.oslc.server.services.OslcServerProviderRegistry;
import com.dorlenex.oslc.server.trs.services.TrsAdminService;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OslcConnectApplication extends DefaultApplication {

    private static final Logger LOGGER = LoggerFactory.getLogger(OslcConnectApplication.class);

    /**
     * Static because it runs as the argument of super, before any field of the new object is set.
     */
    private static Set<Class<?>> createResourceClasses() {
        // Logged once for each application instance built.
        LOGGER.debug("Deploying filters and Services");

        // A HashSet drops duplicate classes and keeps no insertion order, so the grouping below
        // only aids reading.
        Set<Class<?>> classes = new HashSet<>();

        // Provider classes come from the core and server registries. Any class that also appears
        // further down is kept once.
        classes.addAll(OslcProvidersRegistry.getInstances());
        classes.addAll(OslcServerProviderRegistry.getInstances());
        
        // -------------Filters
        classes.add(UnsupportedEndpointFilter.class);
        // Position in this method sets no filter order. UnsupportedEndpointFilter's own
        // @PreMatching and @Priority(1) annotations decide when it runs.
        classes.add(LicenseFilter.class);
        classes.add(MigrationFilter.class);

        // OSLC Root Services
        classes.add(WindchillRootServicesService.class);
        
        // Windchill Core
        classes.add(AccessContextService.class);
        // Publisher and person services join the access context service as the Windchill core
        // group.
        classes.add(PublisherService.class);
        classes.add(WindchillPersonService.class);
        
        // Process
        classes.add(ProcessTrsService.class);
        // Project area, association type, project area association, discovery link index and proxy
        // services complete the process group started by ProcessTrsService.
        classes.add(WindchillProjectAreaService.class);
        classes.add(AssociationTypeService.class);
        classes.add(ProjectAreaAssociationService.class);
        classes.add(DiscoveryLinkIndexService.class);
        classes.add(WindchillProxyServices.class);

        // Linking
        classes.add(CMLinkingSettingsService.class);
        // Linking and process scheme services sit beside the CM linking settings service, so link
        // behaviour and appearance endpoints deploy together.
        classes.add(WindchillLinkingService.class);
        classes.add(ProcessSchemeService.class);
        classes.add(ProcessSchemePolicyService.class);
        classes.add(LinkAppearanceService.class);
        
        //Oauth
        classes.add(OslcOAuthService.class);
        // Consumer and friend management services complete the OAuth group.
        classes.add(ConsumerService.class);
        classes.add(FriendService.class);
        classes.add(FriendRehostingService.class);
        
        
        // Oslc Connect
        classes.add(OslcConnectService.class);
        
        // OSLC Connect JUnit
        classes.add(JunitTestsService.class);

        // CM Change Notices
        classes.add(ChangeNoticeService.class);

        // CM Change Requests
        classes.add(ChangeRequestService.class);

        // CM Problem Reports
        classes.add(ProblemReportService.class);
        
        // CM
        classes.add(CMService.class);
        // Catalog, service provider and TRS services are registered for change management, just as
        // for AM and configuration below.
        classes.add(CMServiceProviderCatalogService.class);
        classes.add(CMServiceProviderService.class);
        classes.add(CMTrsService.class);
        
        
		// DeliverableService is registered with the change management classes.
		classes.add(DeliverableService.class);

        // AM
        classes.add(AMResourceService.class);
        // Each OSLC domain here (AM, CM, configuration) is registered with its service, service
        // provider catalog and service provider classes. CM and AM also get a TRS service.
        classes.add(AMService.class);
        classes.add(AMServiceProviderCatalogService.class);
        classes.add(AMServiceProviderService.class);
        classes.add(AMTrsService.class);

        // CONF Components
        classes.add(ConfigService.class);
        // The configuration domain adds component and configuration services to the usual service,
        // provider and catalog trio.
        classes.add(ConfigServiceProviderService.class);
        classes.add(ConfigServiceProviderCatalogService.class);
        classes.add(ComponentService.class);
        classes.add(ConfigurationService.class);

        // Admin
        classes.add(WindchillGlobalConfigurationService.class);
        // Global configuration, administration, TRS administration, license, security and job
        // configuration endpoints form the admin group, next to the Windchill-specific global
        // configuration service.
        classes.add(GlobalConfigurationService.class);
        classes.add(AdminService.class);
        classes.add(TrsAdminService.class);
        classes.add(LicenseService.class);
        classes.add(SecurityConfigurationService.class);
        classes.add(JobConfigService.class);
        
        // Help
        classes.add(WindchillHelpServices.class);
        
        // A new mutable set is built on each call, so instances share nothing.
        return classes;
    }

    /**
     * The constructor for the application.
     */
    public OslcConnectApplication() {
        // The constructor takes no arguments, so the whole class list is fixed by
        // createResourceClasses.
        super(createResourceClasses());
    }

}
