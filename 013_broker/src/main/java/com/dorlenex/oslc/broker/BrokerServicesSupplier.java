/*
 * Assembles the set of service classes the broker exposes. It merges the provider classes
 * registered dynamically in OslcServerProviderRegistry with a fixed list covering the AM, CM, QM
 * and RM adapters, the broker core, help, process and UI, and the server audit, OAuth, process,
 * security, web and TRS services. Each call builds a new HashSet, so duplicates collapse and
 * iteration order is unspecified.
 */
package com.dorlenex.oslc.broker;

import com.dorlenex.oslc.broker.internal.am.services.AmResourceService;
import com.dorlenex.oslc.broker.internal.am.services.AmTrsService;
import com.dorlenex.oslc.broker.internal.cm.services.CmResourceService;
import com.dorlenex.oslc.broker.internal.cm.services.CmTrsService;
import com.dorlenex.oslc.broker.internal.core.services.BrokerProxyService;
import com.dorlenex.oslc.broker.internal.core.services.BrokerRootServicesService;
import com.dorlenex.oslc.broker.internal.core.services.PublisherService;
import com.dorlenex.oslc.broker.internal.core.services.ServiceProviderCatalogService;
import com.dorlenex.oslc.broker.internal.core.services.ServiceProviderService;
import com.dorlenex.oslc.broker.internal.help.services.BrokerHelpServices;
import com.dorlenex.oslc.broker.internal.process.links.services.BrokerLinkingService;
import com.dorlenex.oslc.broker.internal.process.services.AccessContextService;
import com.dorlenex.oslc.broker.internal.process.services.BrokerDeliverableConfigurationService;
import com.dorlenex.oslc.broker.internal.process.services.BrokerProjectAreaService;
import com.dorlenex.oslc.broker.internal.process.services.ProcessTrsService;
import com.dorlenex.oslc.broker.internal.qm.services.QmResourceService;
import com.dorlenex.oslc.broker.internal.qm.services.QmTrsService;
import com.dorlenex.oslc.broker.internal.rm.services.RmResourceService;
import com.dorlenex.oslc.broker.internal.rm.services.RmTrsService;
import com.dorlenex.oslc.broker.internal.web.services.DelegatedUICoreService;
import com.dorlenex.oslc.broker.internal.web.services.SupportToolsService;
import com.dorlenex.oslc.broker.internal.web.services.WebProjectAdminService;
import com.dorlenex.oslc.server.audit.services.AuditService;
import com.dorlenex.oslc.server.core.services.JobConfigService;
import com.dorlenex.oslc.server.core.services.PersonService;
import com.dorlenex.oslc.server.oauth.services.ConsumerService;
import com.dorlenex.oslc.server.oauth.services.FriendService;
import com.dorlenex.oslc.server.oauth.services.OslcOAuthService;
import com.dorlenex.oslc.server.process.links.services.LinkAppearanceService;
import com.dorlenex.oslc.server.process.scheme.services.ProcessSchemePolicyService;
import com.dorlenex.oslc.server.process.scheme.services.ProcessSchemeService;
import com.dorlenex.oslc.server.process.services.AssociationTypeService;
import com.dorlenex.oslc.server.process.services.GlobalConfigurationService;
import com.dorlenex.oslc.server.process.services.ProjectAreaAssociationService;
import com.dorlenex.oslc.server.process.types.services.ArtifactTypeMappingService;
import com.dorlenex.oslc.server.security.services.LicenseService;
import com.dorlenex.oslc.server.security.services.SecurityConfigurationService;
import com.dorlenex.oslc.server.services.I18nService;
import com.dorlenex.oslc.server.services.OslcServerProviderRegistry;
import com.dorlenex.oslc.server.services.WhoAmIService;
import com.dorlenex.oslc.server.trs.services.TrsAdminService;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Broker.createServicesSupplier returns this type, so a Broker implementation can return it
 * directly or a subclass that adds to the set.
 */
public class BrokerServicesSupplier implements Supplier<Set<Class<?>>> {

    /**
     * Builds a new set on every call rather than caching one.
     */
    @Override
    public Set<Class<?>> get() {
        // A HashSet, so a class that arrives both from the registry and from the fixed list below
        // appears only once.
        var classes = new HashSet<Class<?>>();

        // OSLC Server Framework & dynamic oslc providers
        classes.addAll(OslcServerProviderRegistry.getInstances());

        // OSLC Broker Adapters
        classes.add(AmResourceService.class);
        // Each adapter area (AM, CM, QM, RM) contributes a resource service together with its TRS
        // service.
        classes.add(AmTrsService.class);
        classes.add(CmResourceService.class);
        classes.add(CmTrsService.class);

        // OSLC Broker Core
        classes.add(BrokerRootServicesService.class);
        // Core broker endpoints for root services, publisher and service provider discovery.
        classes.add(PublisherService.class);
        classes.add(ServiceProviderCatalogService.class);
        classes.add(ServiceProviderService.class);

        // OSLC Broker Help
        classes.add(BrokerHelpServices.class);

        // OSLC Broker Process
        classes.add(AccessContextService.class);
        // Process services cover access contexts, deliverable configuration, linking, project
        // areas, proxying and the process TRS service.
        classes.add(BrokerDeliverableConfigurationService.class);
        classes.add(BrokerLinkingService.class);
        classes.add(BrokerProjectAreaService.class);
        classes.add(BrokerProxyService.class);
        classes.add(ProcessTrsService.class);

        // OSLC Broker Adapters
        classes.add(QmResourceService.class);
        classes.add(QmTrsService.class);
        classes.add(RmResourceService.class);
        classes.add(RmTrsService.class);

        // Broker UI
        classes.add(DelegatedUICoreService.class);
        // SupportToolsService also receives the verified broker parameter list from
        // BrokerInitializer through its nested SupportToolsParameters.
        classes.add(SupportToolsService.class);
        classes.add(WebProjectAdminService.class);

        // OSLC Server Core
        classes.add(AuditService.class);
        // Server core services for jobs and persons, alongside the audit service that serves the
        // events recorded at start-up and shutdown.
        classes.add(JobConfigService.class);
        classes.add(PersonService.class);

        // OSLC Server OAuth
        classes.add(ConsumerService.class);
        // OAuth consumers, friends and the OAuth endpoint itself.
        classes.add(FriendService.class);
        classes.add(OslcOAuthService.class);

        // OSLC Server Process
        classes.add(ProcessSchemeService.class);
        // Process scheme, association, global configuration, link appearance and artifact type
        // mapping services from the server framework.
        classes.add(ProcessSchemePolicyService.class);
        classes.add(AssociationTypeService.class);
        classes.add(GlobalConfigurationService.class);
        classes.add(ProjectAreaAssociationService.class);
        classes.add(LinkAppearanceService.class);
        classes.add(ArtifactTypeMappingService.class);

        // OSLC Server Security
        classes.add(LicenseService.class);
        // The LicenseService above is the server security service class, not the licensing
        // LicenseService that Broker activates on creation.
        classes.add(SecurityConfigurationService.class);

        // OSLC Server WEB
        classes.add(I18nService.class);
        // Web support for internationalisation and the current user.
        classes.add(WhoAmIService.class);

        // OSLC Server TRS
        classes.add(TrsAdminService.class);

        // The returned set is mutable and independent of earlier calls, so callers may add further
        // classes without affecting others.
        return classes;
    }

}
