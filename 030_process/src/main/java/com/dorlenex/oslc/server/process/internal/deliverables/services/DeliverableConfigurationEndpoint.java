/*
 * Base for the deliverable configuration endpoints, run as a Callable. call() first checks that
 * the project area resolves and is editable for the request, then runs the subclass's doCall and
 * turns any DeliverableStoreException into a server error response exception. Subclasses use
 * resolveDeliverable to load a deliverable with its URI set, and addDeliverables or
 * removeDeliverables to edit the deliverable links of a remote configuration through a read,
 * modify and write that carries the fetched ETag.
 */
package com.dorlenex.oslc.server.process.internal.deliverables.services;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.app.jazz.ccm.model.RtcCm;
import com.dorlenex.oslc.client.requests.PutResource;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.query.QueryUriBuilder;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.domain.config.requests.GetConfiguration;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.core.nls.Article;
import com.dorlenex.oslc.server.core.nls.Term;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.deliverables.DeliverableStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableStoreException;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class DeliverableConfigurationEndpoint<V> implements Callable<V> {

	private static final Logger LOGGER = LoggerFactory.getLogger(DeliverableConfigurationEndpoint.class);
	
	final String projectAreaId;
	/**
	 * Turns a deliverable identifier into the URI set as the deliverable's about value.
	 */
	final Function<String, URI> deliverableUriFactory;
	final HttpServletRequest request;
	
	DeliverableConfigurationEndpoint(String projectAreaId, Function<String, URI> deliverableUriFactory, HttpServletRequest request) {
		this.projectAreaId = projectAreaId;
		this.deliverableUriFactory = deliverableUriFactory;
		this.request = request;
	}
	
	@Override
	public final V call() {
	    // Runs before doCall, so no store read or remote write happens for a project area the
	    // caller may not edit.
	    this.checkPermission();
	    try {
	    	return doCall();
	    }
	    catch(DeliverableStoreException e) {
	    	String deliverableTerm = Term.DELIVERABLE.singular();
	    	String message = NLS.bind(Messages.getInstance().DeliverableConfigurationEndpoint_STORE_ERROR, deliverableTerm);
	    	OslcError error = OslcErrors.serverError(Errors.DeliverableConfigurationEndpoint_ERROR_HANDLING_CONFIGURATIONS, message)
	    		.cause(e)
	    		.build();
	    	// The built exception is thrown, so call() never returns normally after a store
	    	// failure.
	    	throw OslcResponses.of(error, LOGGER).buildException();
	    }
	}
	
	/**
	 * Runs only after the permission check has passed; store failures thrown from here become
	 * server errors.
	 */
	abstract V doCall() throws DeliverableStoreException;
	
    private void checkPermission() {
        ApplicationArtifactResolver appResolver = ApplicationArtifactResolver.getInstance();
        Optional<ApplicationContainer> project = appResolver.resolveContainer(this.projectAreaId, this.request);
        // A project area that exists but is not editable is reported as not found, the same as a
        // missing one.
        if (project.isEmpty() || !appResolver.isEditable(project.get(), this.request)) {
            String projectTerm = Article.DEFINITE.capitalizedSingular(Term.PROJECT);
            String message = NLS.bind(Messages.getInstance().ProjectAreaAssociationService_MISSING_PROJECT,
                    projectTerm, this.projectAreaId);
            OslcError error = OslcErrors.notFound(Errors.DeliverableConfigurationEndpoint_MISSING_PROJECT, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }
    
    final Deliverable resolveDeliverable(String deliverableId) throws DeliverableStoreException {
    	Optional<Deliverable> deliverable = DeliverableStore.getInstance().getDeliverable(deliverableId);
        if (deliverable.isEmpty()) {
            String deliverableTerm = Article.DEFINITE.capitalizedSingular(Term.DELIVERABLE);
            String message = NLS.bind(Messages.getInstance().DeliverableConfigurationEndpoint_MISSING_DELIVERABLE, deliverableTerm, deliverableId);
            OslcError error = OslcErrors.notFound(Errors.DeliverableConfigurationEndpoint_MISSING_DELIVERABLE, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        // The factory's URI overwrites whatever about value the store returned, so it matches the
        // URIs added to or removed from remote configurations.
        deliverable.get().setAbout(deliverableUriFactory.apply(deliverableId));
        
        return deliverable.get();
    }
    
    final void addDeliverables(URI configurationUri, Collection<URI> deliverableUris) {
        this.updateDeliverables(configurationUri, deliverables -> deliverables.addAll(deliverableUris));
    }
    
    final void removeDeliverables(URI configurationUri, Collection<URI> deliverableUris) {
        this.updateDeliverables(configurationUri, deliverables -> deliverables.removeAll(deliverableUris));
    }
    
    /**
     * Fetches the configuration, lets the updater edit its collection of deliverable URIs, and
     * writes it back only when the set of URIs changed. For example, adding [B] to a configuration
     * holding [A, B] leaves the set {A, B} unchanged, so no PUT is sent. The PUT carries the ETag
     * from the GET and sends the same entity the collection was read from.
     */
    private void updateDeliverables(URI configurationUri, Consumer<Collection<URI>> updater) {
        // Explicitly request RDF/XML, so the configuration can be modified and sent back
        // in the same representation.
        HttpServletRequest rdfXmlRequest = OslcRequests.of(request)
            .wrapper()
                .header("Accept", OslcMediaType.APPLICATION_RDF_XML)
            .build();
        
        WebAppResourceRequest.call(rdfXmlRequest, client -> {
            ResourceResponse<Configuration> resource = new GetConfiguration(client, configurationUri)
                .call();
            
            Collection<URI> deliverables = ResourceProperties.getURIs(resource.getEntity(),
                "http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/deliverable");
            // Copied before the updater runs, because the updater edits the collection in place.
            Set<URI> originalDeliverables = new HashSet<>(deliverables);
            updater.accept(deliverables);
            
            if (!originalDeliverables.equals(new HashSet<>(deliverables))) { // Equality tests don't care about order
                URI updateURL = QueryUriBuilder.create()
                    .properties(new QName[] { RtcCm.getInstance().getQName("http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/deliverable") })
                    .build(configurationUri);
                
                new PutResource(client, updateURL, resource.getETag(), resource.getEntity(), OslcMediaType.APPLICATION_RDF_XML_TYPE)
                    .call();
            }
            
            // The callback's result is not used.
            return null;
        });
    }
    
}
