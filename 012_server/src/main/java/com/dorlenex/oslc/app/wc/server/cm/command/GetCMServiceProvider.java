/*
 * Builds the OSLC change-management service provider description for one Windchill container. call
 * resolves the container from the stored identifier and hands it to createServiceProvider.
 * createServiceProvider is public so the catalog command can reuse it with a container it already
 * holds. It fills identity, title, description and publisher. It then adds a CM service with three
 * query capabilities, a creation dialog, a selection dialog and three creation factories, plus a
 * cm-x service holding a plan selection dialog. Last it attaches project area, access context,
 * domain and Jazz process properties. The private helpers each build one capability, dialog or
 * factory from the container's UFID.
 */
package com.dorlenex.oslc.app.wc.server.cm.command;

import com.dorlenex.oslc.app.jazz.model.JazzNetProcess;
import com.dorlenex.oslc.app.jazz.model.JazzProcess;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeNotice;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeRequest;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillProblemReport;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillSanitizers;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.core.PersonURIFactory;
import com.dorlenex.oslc.app.wc.server.core.command.GetPublisher;
import com.dorlenex.oslc.app.wc.server.process.ProcessURIFactory;
import com.dorlenex.oslc.core.acc.model.Acc;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.model.Usage;
import com.dorlenex.oslc.core.process.query.OslcNamespaces;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.CreationFactory;
import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.eclipse.lyo.oslc4j.core.model.Publisher;
import org.eclipse.lyo.oslc4j.core.model.QueryCapability;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

import wt.fc.WTObject;
import wt.inf.container.WTContainer;

public class GetCMServiceProvider implements OslcConnectCommand<ServiceProvider> {

	/**
	 * Identifier that call hands to WindchillObjectUtils.getContainer; it is only read there.
	 */
	private final String containerIdentifier;

	public GetCMServiceProvider(String containerIdentifier) {
		this.containerIdentifier = containerIdentifier;
	}

	@Override
	public ServiceProvider call() {
		WTContainer container = WindchillObjectUtils.getContainer(containerIdentifier);
		return createServiceProvider(container);
	}

	public ServiceProvider createServiceProvider(WTContainer container) {
		CmURIFactory cmURIFactory = CmURIFactory.getInstance();
		ServiceProvider serviceProvider = new ServiceProvider();
		// The container's UFID becomes the provider identifier, and every URI built below is
		// derived from it. This covers the about URI, query bases, dialogs, factories, shapes,
		// project area and access context, so one container always maps to one consistent set of
		// URIs.
		String serviceProviderId = ObIdUtils.getUfid(container);
		serviceProvider.setAbout(cmURIFactory.getCMServiceProvider(serviceProviderId));
		serviceProvider.setIdentifier(serviceProviderId);
		serviceProvider.setTitle(WindchillSanitizers.projectName(container));
		serviceProvider.setDescription(WindchillSanitizers.projectDescription(container));
		// The publisher comes from running the GetPublisher command inline, so each provider built
		// here gets its own Publisher instance.
		Publisher publisher = new GetPublisher().call();
		serviceProvider.setPublisher(publisher);
		// Only containers that are WTObjects carry a creation timestamp; for any other container
		// the created property stays unset.
		if (container instanceof WTObject)
			serviceProvider.setCreated(((WTObject) container).getCreateTimestamp());
		// The main service is registered under the OSLC CM domain namespace, and the query
		// capabilities and dialogs below are attached to it.
		Service service = new Service(URI.create("http://open-services.net/ns/cm#"));
		// The type strings "ChangeRequest", "ChangeNotice" and "ProblemReport" go into the query
		// base URI. They are the same strings GetQueryChangeObjects compares changeObjectType
		// against, so they must stay in step. The model class's simple name picks the resource
		// shape.
		service.addQueryCapability(createQueryCapability(cmURIFactory, serviceProviderId, "Change Request Query Capability", "Change Request Query", "ChangeRequest",WindchillChangeRequest.class.getSimpleName()));
		service.addQueryCapability(createQueryCapability(cmURIFactory, serviceProviderId, "Change Notice Query Capability", "Change Notice Query", "ChangeNotice",WindchillChangeNotice.class.getSimpleName()));
		service.addQueryCapability(createQueryCapability(cmURIFactory, serviceProviderId, "Problem Report Query Capability", "Problem Report Query","ProblemReport",WindchillProblemReport.class.getSimpleName()));
		service.addCreationDialog(createCreationDialog(cmURIFactory, serviceProviderId));
		service.addSelectionDialog(createSelectionDialog(cmURIFactory, serviceProviderId));
		// Each creation URI comes from a type-specific CmURIFactory method and is passed in
		// ready-made, unlike the query base, which the helper derives from a type string.
		service.addCreationFactory(createCreationFactory(cmURIFactory, serviceProviderId, "Change Request Creation Factory", "Change Request Creation",cmURIFactory.getChangeRequestCreationFactory(serviceProviderId),WindchillChangeRequest.class.getSimpleName()));
		service.addCreationFactory(createCreationFactory(cmURIFactory, serviceProviderId, "Change Notice Creation Factory","Change Notice Creation", cmURIFactory.getChangeNoticeCreationFactory(serviceProviderId),WindchillChangeNotice.class.getSimpleName()));
		service.addCreationFactory(createCreationFactory(cmURIFactory, serviceProviderId, "Problem Report Creation Factory","Problem Report Creation",cmURIFactory.getProblemReportCreationFactory(serviceProviderId),WindchillProblemReport.class.getSimpleName()));
		serviceProvider.addService(service);
		// A second service under the cm-x namespace holds only the plan selection dialog.
		Service cmxService = new Service(URI.create("http://open-services.net/ns/cm-x#"));
		cmxService.addSelectionDialog(createPlanSelectionDialog(cmURIFactory, serviceProviderId));
		serviceProvider.addService(cmxService);
		// The project area URI is used twice: as the jazz projectArea property and as the only
		// entry in the provider's details array.
		URI projectAreaUri = ProcessURIFactory.getInstance().getProjectArea(serviceProviderId);
		ResourceProperties.setURI(serviceProvider, JazzNetProcess.getInstance().getQName("http://jazz.net/ns/process#projectArea"), projectAreaUri);
		serviceProvider.setDetails(new URI[] { projectAreaUri });
		URI accessContextUri = CoreURIFactory.getInstance().getAccessContext(serviceProviderId);
		ResourceProperties.setURI(serviceProvider, Acc.getInstance().getQName("http://open-services.net/ns/core/acc#accessContext"), accessContextUri);
		// Marks the provider as global-configuration "compatible" and as contributing to the link
		// index provider, both through JazzProcess helpers.
		JazzProcess.setGlobalConfigurationAware(serviceProvider, "compatible");
		JazzProcess.setSupportContributionsToLinkIndexProvider(serviceProvider, true);
		ResourceProperties.setURI(serviceProvider, "http://open-services.net/ns/core#domain",URI.create("http://open-services.net/ns/cm#"));
		// The whoami URI is built without the container id, unlike every other URI on the
		// provider.
		ResourceProperties.setURI(serviceProvider, "http://open-services.net/ns/cm-x#whoami",PersonURIFactory.getInstance().getWhoAmI());
		// Namespace prefixes declared for WindchillChangeRequest are applied to the provider, even
		// though notices and problem reports are described as well.
		OslcNamespaces.of(WindchillChangeRequest.class).applyTo(serviceProvider);
		return serviceProvider;
	}

	/**
	 * Every query capability declares the CM usage and the ChangeRequest resource type whatever
	 * kind it serves; only the query base, title, label and shape differ between the three.
	 */
	private QueryCapability createQueryCapability(CmURIFactory cmURIFactory, String serviceProviderId,
			String title, String label, String type, String resourceShape) {
		QueryCapability query = new QueryCapability();
		query.setQueryBase(cmURIFactory.getCMServiceProviderQuery(serviceProviderId, type));
		query.setTitle( title);
		query.setLabel(label);
		query.addUsage(URI.create("http://open-services.net/ns/cm#"));
		query.addResourceType(URI.create("http://open-services.net/ns/cm#ChangeRequest"));
		query.setResourceShape(cmURIFactory.getCMResourceShape(resourceShape, serviceProviderId));
		return query;
	}

	/**
	 * One creation dialog serves all change object kinds. It advertises the ChangeRequest type and
	 * five usages, from default to requirement change request.
	 */
	private Dialog createCreationDialog(CmURIFactory cmURIFactory, String serviceProviderId) {
		Dialog creationDialog = new Dialog("Change Object Creation Dialog",
				cmURIFactory.getCMServiceProviderCreationDialog(serviceProviderId));
		creationDialog.addResourceType(URI.create("http://open-services.net/ns/cm#ChangeRequest"));
		creationDialog.setLabel("Change Object Creation Dialog");
		creationDialog.setHintHeight("600px");
		creationDialog.setHintWidth("680px");
		creationDialog.addUsage(Usage.DEFAULT.getUsage());
		creationDialog.addUsage(Usage.IMPLEMENTATION_REQUEST.getUsage());
		creationDialog.addUsage(Usage.DEFECT.getUsage());
		creationDialog.addUsage(Usage.QUALITY_TASK.getUsage());
		creationDialog.addUsage(Usage.REQUIREMENT_CHANGE_REQUEST.getUsage());
		return creationDialog;
	}

	/**
	 * Mirrors the creation dialog's type and usages, but points at the selection dialog URI and
	 * uses a 615px height hint instead of 600px.
	 */
	private Dialog createSelectionDialog(CmURIFactory cmURIFactory, String serviceProviderId) {
		Dialog selectionDialog = new Dialog("Change Object Selection Dialog",
				cmURIFactory.getCMServiceProviderSelectionDialog(serviceProviderId));
		selectionDialog.addResourceType(URI.create("http://open-services.net/ns/cm#ChangeRequest"));
		selectionDialog.setLabel("Change Object Selection Dialog");
		selectionDialog.setHintHeight("615px");
		selectionDialog.setHintWidth("680px");
		selectionDialog.addUsage(Usage.DEFAULT.getUsage());
		selectionDialog.addUsage(Usage.IMPLEMENTATION_REQUEST.getUsage());
		selectionDialog.addUsage(Usage.DEFECT.getUsage());
		selectionDialog.addUsage(Usage.QUALITY_TASK.getUsage());
		selectionDialog.addUsage(Usage.REQUIREMENT_CHANGE_REQUEST.getUsage());
		return selectionDialog;
	}

	/**
	 * The caller supplies the creation URI. The shape is looked up from the simple class name and
	 * the provider id, and the resource type is always ChangeRequest.
	 */
	private CreationFactory createCreationFactory(CmURIFactory cmURIFactory, String serviceProviderId,
			String title, String label, URI uri,String resourceShape) {
		CreationFactory creationFactory = new CreationFactory();
		creationFactory.setTitle(title);
		creationFactory.setLabel(label);
		creationFactory.setCreation(uri);
		creationFactory.addResourceShape(cmURIFactory.getCMResourceShape(resourceShape,serviceProviderId));
		creationFactory.addResourceType(URI.create("http://open-services.net/ns/cm#ChangeRequest"));
		return creationFactory;
	}

	/**
	 * The plan picker declares only the core default usage and the cm-x Plan type, with a small
	 * 500x80 size hint.
	 */
	private Dialog createPlanSelectionDialog(CmURIFactory cmURIFactory, String serviceProviderId) {
		Dialog selectionDialog = new Dialog("Plan Selection Dialog", cmURIFactory.getCMServiceProviderPlanSelectionDialog(serviceProviderId));
		selectionDialog.addResourceType(URI.create("http://open-services.net/ns/cm-x#Plan"));
		selectionDialog.setLabel("Plan Selection Dialog");
		selectionDialog.setHintHeight("80px");
		selectionDialog.setHintWidth("500px");
		selectionDialog.addUsage(URI.create("http://open-services.net/ns/core#default"));
		return selectionDialog;
	}

}
