/*
 * Creates a change request in a remote OSLC change-management service for a Windchill part, change
 * request, change notice or problem report, then links the two both remotely and in the local link
 * table. A factory fixes either a service provider URI directly or a resource URI from which the
 * provider is read. createResource fetches the provider, picks a ChangeRequest creation factory in
 * the CM domain, posts the new resource, adds the remote link, then stores the local link. Every
 * failure is recorded in the returned Feedback rather than thrown.
 */
package com.dorlenex.oslc.app.wc.server.process.workflow;

import com.dorlenex.oslc.app.wc.server.am.AmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.common.util.BasicUtils;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDbOperation;
import com.dorlenex.oslc.app.wc.server.process.nls.Messages;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.GetServiceProvider;
import com.dorlenex.oslc.client.requests.PostResource;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.model.OslcCore;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.links.requests.AddLink;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.core.process.model.ResourceDescriptor;
import com.dorlenex.oslc.core.process.requests.GetResourceDescriptor;
import com.dorlenex.oslc.domain.cm.model.ChangeRequest;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.CreationFactory;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.VersionableChangeItem;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.part.WTPart;
import wt.vc.baseline.Baselineable;

public class OslcRemoteResourceCreation {

    private static final Logger LOGGER = LoggerFactory.getLogger(OslcRemoteResourceCreation.class);
    private final URI artifactURI;
    private final String artifactIdentifier;
    private final String artifactTitle;
    private final URI serviceProviderUri;
    /**
     * Set before serviceProviderUri is resolved, since resolving from a resource URI needs the
     * client.
     */
    private final Optional<OslcClient> client;
    /**
     * Initialised before the constructor body runs, so WorkflowUtils.getClient can already write
     * into it.
     */
    private final Feedback feedback = new Feedback();


    /**
     * Uses the given URI as the service provider without any remote lookup.
     */
    public static OslcRemoteResourceCreation fromServiceProviderUri(URI serviceProviderUri, WTObject primaryBusinessObject) {
        return new OslcRemoteResourceCreation(serviceProviderUri, primaryBusinessObject, false);
    }

    /**
     * Reads the service provider from the given resource's descriptor; serviceProviderUri becomes
     * null if that fails.
     */
    public static OslcRemoteResourceCreation fromResourceUri(URI resourceUri, WTObject primaryBusinessObject) {
        return new OslcRemoteResourceCreation(resourceUri, primaryBusinessObject, true);
    }

    private OslcRemoteResourceCreation(URI serviceProviderUri, WTObject primaryBusinessObject, boolean resolveServiceProvider) {
        this.artifactURI = getArtifactURI(primaryBusinessObject);
        this.artifactIdentifier = ObIdUtils.getShortObid(primaryBusinessObject);
        this.artifactTitle = getArtifactTitle(primaryBusinessObject);
        this.client = WorkflowUtils.getClient(this.feedback);
        if (resolveServiceProvider) {
            this.serviceProviderUri = getServiceProviderURI(serviceProviderUri);
        } else {
            this.serviceProviderUri = serviceProviderUri;
        }

    }

    /**
     * Returns null when there is no client, no serviceProvider value, or the read fails;
     * createResource then does nothing beyond returning the feedback.
     */
    private URI getServiceProviderURI(URI resourceUri) {
        if (client.isPresent()) {
            try {
                ResourceDescriptor descriptor = new GetResourceDescriptor(client.get(), resourceUri).call();
                URI definition = URI.create("http://open-services.net/ns/core#serviceProvider");
                Set<URI> propertyValues = descriptor.getPropertyValues(definition,client).stream()
                        .map(String.class::cast)
                        .map(URI::create)
                        .collect(Collectors.toSet());
                if (propertyValues.isEmpty()) {
                    feedback.addError("No service provider found using " + resourceUri.toString());
                    return null;
                } else {
                    // With several provider values, whichever the set's iterator yields first is
                    // used.
                    URI serviceProviderFound = propertyValues.iterator().next();
                    LOGGER.debug("Using Service Provider {}", serviceProviderFound);
                    return serviceProviderFound;
                }
            } catch (ClientWebException e) {
                WorkflowUtils.handleException(e, feedback, resourceUri, Messages.OslcRemoteResourceCreation_SERVICE_PROVIDER_ERROR);
                return null;
            }
        }
        return null;
    }

    /**
     * Change requests, change notices and problem reports get CM URIs; every other object is
     * treated as a part and gets an AM URI.
     */
    private URI getArtifactURI(WTObject primaryBusinessObject) {
        if (BasicUtils.isChangeRequest(primaryBusinessObject)) {
            return CmURIFactory.getInstance().getChangeRequest(ObIdUtils.getUfid(primaryBusinessObject));
        } else if (BasicUtils.isChangeNotice(primaryBusinessObject)) {
            return CmURIFactory.getInstance().getChangeNotice(ObIdUtils.getUfid(primaryBusinessObject));
        } else if (BasicUtils.isProblemReport(primaryBusinessObject)) {
            return CmURIFactory.getInstance().getProblemReport(ObIdUtils.getUfid(primaryBusinessObject));
        } else {
            return AmURIFactory.getInstance().getPart(ObIdUtils.getUfid(primaryBusinessObject));
        }
    }

    /**
     * Non-parts are cast to VersionableChangeItem, so the object must be one of the two.
     */
    private String getArtifactTitle(WTObject primaryBusinessObject) {
        if (primaryBusinessObject instanceof WTPart) {
            return ((WTPart) primaryBusinessObject).getName();
        }
        return ((VersionableChangeItem) primaryBusinessObject).getName();
    }


    private ServiceProvider getServiceProvider(OslcClient oslcClient, URI serviceProviderUri) {
        return new GetServiceProvider(oslcClient, serviceProviderUri).get();
    }


    /**
     * Gathers ChangeRequest creation factories from all CM-domain services of the provider and
     * takes the first; empty when none exist.
     */
    private Optional<CreationFactory> getCreationFactory(ServiceProvider serviceProvider) {
        List<CreationFactory> creationFactories = new ArrayList<>();
        List<Service> services = OslcCore.Finder.forServices(serviceProvider).domain(URI.create("http://open-services.net/ns/cm#")).findAll();
        for (Service service : services) {
            creationFactories.addAll(OslcCore.Finder.forCreationFactories(service).resourceType(URI.create("http://open-services.net/ns/cm#ChangeRequest")).findAll());
        }
        return creationFactories.stream().findFirst();
    }


    /**
     * Uses a default action that sets the resource type to issueType and a title built from the
     * artifact title.
     */
    public Feedback createResource(LinkType linkType, String issueType) {
        return createResource(linkType, getDefaultAction(issueType));
    }


    public Feedback createResource(LinkType linkType, Consumer<ChangeRequest> action) {
        // Without a client or a resolved provider the feedback is returned as is, holding whatever
        // errors construction recorded.
        if (client.isPresent() && serviceProviderUri != null) {
            try {
                ServiceProvider serviceProvider = getServiceProvider(client.get(), serviceProviderUri);
                Optional<CreationFactory> creationFactory = getCreationFactory(serviceProvider);
                if (creationFactory.isPresent()) {
                    CreationFactory usedCreationFactory = creationFactory.get();
                    LOGGER.debug("Using CreationFactory {}", usedCreationFactory.getTitle());
                    postResource(client.get(), createChangeRequest(action), linkType, usedCreationFactory.getCreation());
                } else {
                    feedback.addError(NLS.bind(Messages.OslcRemoteResourceCreation_NO_CREATION_FACTORY, serviceProvider.getAbout()));
                }
            } catch (ClientWebException e) {
                WorkflowUtils.handleException(e, feedback, serviceProviderUri, Messages.OslcRemoteResourceCreation_GET_SERVICE_PROVIDER_ERROR);
            }
        }
        return feedback;
    }

    /**
     * Steps run in order: POST, take the new resource URI, add the remote link, then store the
     * local link; a ClientWebException in the POST or AddLink skips the remaining steps, so no
     * local link is stored.
     */
    private void postResource(OslcClient oslcClient, ChangeRequest changeRequest, LinkType linkType, URI creationFactory) {
        PostResource<ChangeRequest, ChangeRequest> httpPost = new PostResource<>(oslcClient, creationFactory,
                changeRequest, OslcMediaType.APPLICATION_RDF_XML_TYPE, ChangeRequest.class, OslcMediaType.APPLICATION_RDF_XML_TYPE);

        // Errors before the resource exists cite the creation factory; once the POST succeeds they
        // cite the created resource.
        URI uriDisplayedInErrorHandling = creationFactory;
        try {
            ResourceResponse<ChangeRequest> response = httpPost.call();
            String resourceTitle = response.getEntity().getTitle();
            String resourceIdentifier = response.getEntity().getIdentifier();
            URI resourceUri = getResourceUri(response);
            uriDisplayedInErrorHandling = resourceUri;
            DirectedLink directedLink = getDirectedLink(resourceUri, linkType);
            new AddLink(oslcClient, directedLink).call();
            setLocalLink(linkType, resourceUri, response.getEntity().getTitle());
            String description = NLS.bind(Messages.OslcRemoteResourceCreation_SUCCESS_DESCRIPTION, resourceTitle);
            String details = NLS.bind(Messages.OslcRemoteResourceCreation_SUCCESS_DETAILS, resourceTitle, resourceIdentifier);
            feedback.addSuccess(description, details);
        } catch (ClientWebException e) {
            WorkflowUtils.handleException(e, feedback, uriDisplayedInErrorHandling, Messages.OslcRemoteResourceCreation_PUT_ERROR);
        }
    }

    /**
     * The Location header takes precedence; the entity's about URI is used only when the header is
     * empty.
     */
    private URI getResourceUri(ResourceResponse<ChangeRequest> response) {
        String location = response.getHeaders().getFirst("Location");
        if (!Strings.isEmpty(location)) {
            LOGGER.debug("Using Location Header {}", location);
            return URI.create(location);
        }
        LOGGER.debug("Using Response {}", response.getEntity().getAbout());
        return response.getEntity().getAbout();
    }

    /**
     * The link's target is the local artifact, carried with the new resource URI under the link
     * type's property definition.
     */
    private DirectedLink getDirectedLink(URI resourceUri, LinkType linkType) {
        Link link = new Link(artifactURI, artifactTitle);
        return new DirectedLink(linkType.getPropertyDefinition(), resourceUri, link);
    }


    private Consumer<ChangeRequest> getDefaultAction(String issueType) {
        return a -> {
            a.addDctermsType(issueType);
            a.setTitle("Created from " + artifactTitle);
        };
    }

    /**
     * Looks the artifact up again by its short identifier and stores a single link row whose
     * target is the new remote resource with its title.
     */
    private void setLocalLink(LinkType linkType, URI resourceUri, String title) {
        Link createdLocalLink = new Link(resourceUri, title);
        Persistable wtChangeObject = WindchillObjectUtils.getPersistable(artifactIdentifier);
        OslcLinkDbOperation dbOperation = new OslcLinkDbOperation();
        WTCollection oslcLinks = new WTArrayList();
        OslcLink oslcLink = dbOperation.toOslcLink((Baselineable) wtChangeObject, linkType.getPropertyDefinition(), createdLocalLink);
        oslcLinks.add(oslcLink);
        dbOperation.create(oslcLinks);
    }

    /**
     * The ChangeRequest type is added before the action runs, so an action can add further types
     * but keeps this one.
     */
    private ChangeRequest createChangeRequest(Consumer<ChangeRequest> action) {
        ChangeRequest changeObject = new ChangeRequest();
        changeObject.addType(URI.create("http://open-services.net/ns/cm#ChangeRequest"));
        action.accept(changeObject);
        return changeObject;
    }

}
