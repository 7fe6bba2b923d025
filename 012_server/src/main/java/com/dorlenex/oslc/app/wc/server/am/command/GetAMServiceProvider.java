/*
 * Builds the OSLC Architecture Management service provider description for one Windchill
 * container. call resolves the container from the identifier given at construction and hands it to
 * createServiceProvider, which keys every URI on the container's ufid and fills in title,
 * description, publisher and creation time. It then adds one AM service holding a query capability
 * and creation and selection dialogs. Last come project area, access context, global configuration
 * awareness, query-support flags, the AM domain and the part namespaces. The catalog command calls
 * createServiceProvider directly with a container it already holds.
 */
package com.dorlenex.oslc.app.wc.server.am.command;

import com.dorlenex.oslc.app.jazz.model.JazzNetProcess;
import com.dorlenex.oslc.app.jazz.model.JazzProcess;
import com.dorlenex.oslc.app.wc.server.am.AmURIFactory;
import com.dorlenex.oslc.app.wc.server.am.model.WindchillPart;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillSanitizers;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.core.command.GetPublisher;
import com.dorlenex.oslc.app.wc.server.process.ProcessURIFactory;
import com.dorlenex.oslc.core.acc.model.Acc;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.query.OslcNamespaces;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.eclipse.lyo.oslc4j.core.model.Publisher;
import org.eclipse.lyo.oslc4j.core.model.QueryCapability;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

import wt.fc.WTObject;
import wt.inf.container.WTContainer;

public class GetAMServiceProvider implements OslcConnectCommand<ServiceProvider> {

    /**
     * Used by call to look up the container, and again inside createServiceProvider for the global
     * configuration check, so a caller passing its own container must construct this command with
     * an identifier for that same container.
     */
    private final String containerIdentifier;

    public GetAMServiceProvider(String identifier) {
        this.containerIdentifier = identifier;
    }

    @Override
    public ServiceProvider call() {
        return createServiceProvider(WindchillObjectUtils.getContainer(containerIdentifier));
    }

    /**
     *
     * @param container the container to describe as a service provider
     * @return the ServiceProvider object built for the given container
     */
    public ServiceProvider createServiceProvider(WTContainer container){
        AmURIFactory amURIFactory = AmURIFactory.getInstance();

        ServiceProvider serviceProvider = new ServiceProvider();

        // The ufid is the single key for all derived URIs below: about, query base, resource
        // shape, both dialogs, project area and access context.
        String serviceProviderId =  ObIdUtils.getUfid(container);

        // Service provider Resource
        serviceProvider.setAbout(amURIFactory.getAMServiceProvider(serviceProviderId));

        // Identifier
        serviceProvider.setIdentifier(serviceProviderId);

        // Title
        serviceProvider.setTitle(WindchillSanitizers.projectName(container));

        // Description
        serviceProvider.setDescription(WindchillSanitizers.projectDescription(container));

        // Publisher
        Publisher publisher = new GetPublisher().call();
        serviceProvider.setPublisher(publisher);


        // A creation time is only available when the container is also a WTObject; otherwise
        // created stays unset.
        if(container instanceof WTObject) {
            serviceProvider.setCreated(((WTObject) container).getCreateTimestamp());
        }

        //Service
        Service service = new Service(URI.create("http://open-services.net/ns/am#"));

        // Query Capability
        QueryCapability queryCapability = createQueryCapability(amURIFactory, serviceProviderId);
        // The service gets one query capability, one creation dialog and one selection dialog,
        // each pointing at URIs scoped to this provider id.
        service.addQueryCapability(queryCapability);

        // Creation Dialog
        Dialog creationDialog = createCreationDialog(amURIFactory, serviceProviderId);
        service.addCreationDialog(creationDialog);

        // Selection Dialog
        Dialog selectionDialog = createSelectionDialog(amURIFactory, serviceProviderId);
        service.addSelectionDialog(selectionDialog);

        serviceProvider.addService(service);
        // The same project area URI is stored both as the jazz process projectArea property and as
        // the provider's details link.
        URI projectAreaUri = ProcessURIFactory.getInstance().getProjectArea(serviceProviderId);
        ResourceProperties.setURI(serviceProvider, JazzNetProcess.getInstance().getQName("http://jazz.net/ns/process#projectArea"), projectAreaUri);
        serviceProvider.setDetails(new URI[] {
            projectAreaUri });

        // Access context
        URI accessContextUri = CoreURIFactory.getInstance().getAccessContext(serviceProviderId);
        ResourceProperties.setURI(serviceProvider, Acc.getInstance().getQName("http://open-services.net/ns/core/acc#accessContext"), accessContextUri);

        // Global configuration awareness
        String gcAware = WindchillObjectUtils.isGcEnabled(containerIdentifier) ? "yes" : "no";
        // The flag is written as the string "yes" or "no", not as a boolean.
        JazzProcess.setGlobalConfigurationAware(serviceProvider, gcAware);

        // Query support and domain properties
        ResourceProperties.setBoolean(serviceProvider, "http://jazz.net/xmlns/prod/jazz/process/1.0/supportLinkDiscoveryViaOSLCQueries", true);
        ResourceProperties.setBoolean(serviceProvider, "http://jazz.net/xmlns/prod/jazz/process/1.0/supportOSLCSimpleQuery", true);
        ResourceProperties.setURI(serviceProvider, "http://open-services.net/ns/core#domain", URI.create("http://open-services.net/ns/am#") );        

        // Namespaces of the part resource
        OslcNamespaces.of(WindchillPart.class).applyTo(serviceProvider);

        // Every call builds a fresh ServiceProvider, so callers such as the catalog can mutate the
        // result without affecting other requests.
        return serviceProvider;
    }

    /**
     * The query base and resource shape are both scoped to the provider id, and the shape is
     * looked up by the WindchillPart class simple name. The two usages mark this as both the
     * default query and the AM one.
     */
    private QueryCapability createQueryCapability(AmURIFactory amURIFactory, String serviceProviderId) {
        QueryCapability query = new QueryCapability();
        query.setQueryBase(amURIFactory.getAMServiceProviderQuery(serviceProviderId));
        query.setTitle("Architecture Management Resource Query Capability");
        query.setLabel("Architecture Management Resource Query");
        query.addUsage(URI.create("http://open-services.net/ns/core#default"));
        query.addUsage(URI.create("http://open-services.net/ns/am#"));
        query.addResourceType(URI.create("http://open-services.net/ns/am#Resource"));
        query.setResourceShape(amURIFactory.getAMResourceShape(WindchillPart.class.getSimpleName(), serviceProviderId));
        return query;
    }


    /**
     * The creation dialog is sized at 680 by 100 pixels and carries only the AM usage, so it is
     * not flagged as a default dialog.
     */
    private Dialog createCreationDialog(AmURIFactory amURIFactory, String serviceProviderId) {
        Dialog selectionDialog = new Dialog("Architecture Management Creation Dialog", amURIFactory.getAMServiceProviderCreationDialog(serviceProviderId));
        selectionDialog.addResourceType(URI.create("http://open-services.net/ns/am#Resource"));
        selectionDialog.setLabel("Architecture Management Creation Dialog");
        selectionDialog.setHintHeight("100px");
        selectionDialog.setHintWidth("680px");
        selectionDialog.addUsage(URI.create("http://open-services.net/ns/am#"));
        return selectionDialog;
    }

    /**
     * The selection dialog is sized at 680 by 500 pixels and carries both the AM and the core
     * default usage, so clients looking for a default selection dialog pick this one.
     */
    private Dialog createSelectionDialog(AmURIFactory amURIFactory, String serviceProviderId) {
        Dialog selectionDialog = new Dialog(
            "Architecture Management Selection Dialog", amURIFactory.getAMServiceProviderSelectionDialog(serviceProviderId));
        selectionDialog.addResourceType(URI.create("http://open-services.net/ns/am#Resource"));
        selectionDialog.setLabel("Architecture Management Selection Dialog");
        selectionDialog.setHintHeight("500px");
        selectionDialog.setHintWidth("680px");
        selectionDialog.addUsage(URI.create("http://open-services.net/ns/am#"));
        selectionDialog.addUsage(URI.create("http://open-services.net/ns/core#default"));
        return selectionDialog;
    }


}
