package com.dorlenex.oslc.app.wc.server.config.services.internal;

import com.dorlenex.oslc.app.jazz.gcm.model.Gcm;
import com.dorlenex.oslc.app.jazz.gcm.requests.AddGCDeliverableLink;
import com.dorlenex.oslc.app.jazz.gcm.requests.RemoveGCDeliverableLink;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.config.nls.Errors;
import com.dorlenex.oslc.app.wc.server.config.nls.Messages;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.requests.GetResource;
import com.dorlenex.oslc.client.requests.cache.PublisherCache;
import com.dorlenex.oslc.client.requests.cache.RootServicesCache;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Collection;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Publisher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.Persistable;
import wt.inf.container.WTContainer;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.Baselineable;

/**
 * Service that provides API used internally by Windchill to proxy the management of Global Configurations within Windchill.
 */
@Path("/internal/gc")
public class WindchillGlobalConfigurationService {

    /**
     * Each failure is logged here when OslcResponses builds the exception thrown to the caller.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(WindchillGlobalConfigurationService.class);

    @Context
    private HttpServletRequest request;

    @Context
    private HttpServletResponse response;

    @Context
    private HttpHeaders headers;


    /**
     * POST request that creates a new {@link OslcGlobalConfiguration} into Windchill, that is associated with the object
     * identified by <code>objectOid</code>, and whose URL and name are the specified <code>configurationUrl</code> and
     * <code>configurationName</code>, respectively.
     * @param gctype
     *        a String representing the type of this {@link OslcGlobalConfiguration}
     * @param objectOid
     *        a String that represents the OID of the Windchill object that this {@link OslcGlobalConfiguration} will
     *        be associated with
     * @param configurationUrl
     *        a String representing the URL of this {@link OslcGlobalConfiguration}
     * @param configurationName
     *        a String representing the name of this {@link OslcGlobalConfiguration}
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public void createGlobalConfiguration(
			@QueryParam("gctype") String gctype,
            @QueryParam("objectOid") String objectOid,
            @QueryParam("configurationUrl") String configurationUrl,
            @QueryParam("configurationName") String configurationName) {
    	
    	OslcGlobalConfigurationDbOperation dbOperation = new OslcGlobalConfigurationDbOperation();
        OslcGlobalConfiguration config = new OslcGlobalConfiguration();
        
        try {
	        config.setGctype(gctype);
	        config.setConfigurationname(configurationName);
	        config.setConfigurationurl(configurationUrl);
	
	        // retrieve associated Windchill object
	        Persistable referencedObject = WindchillObjectUtils.getPersistable(objectOid);
	        // retrieve associated container
	        WTContainer container = WindchillObjectUtils.getContainer(referencedObject);
	
	        // Only a Baselineable object is stored as the Windchill instance. Any other object is
	        // still accepted, and the configuration is then linked to its container alone.
	        if(referencedObject instanceof Baselineable) {
	            config.setWindchillinstance((Baselineable)referencedObject);
	        }
	        config.setContainer(container);
	        // The record is saved before any remote step, so a failed remote synchronization never
	        // undoes the local creation.
	        dbOperation.put(config);
	        
	     // For a deliverable, we also synchronize the GC on the remote side
        	if ("deliverable".equals(gctype)) {
        		// Every exception is logged at debug level only, including the not-found error
        		// thrown when no friend matches the URL. The request still succeeds even if the
        		// remote deliverable link was never added.
        		try {
        			synchronizeRemoteGC(config, false);
        		} catch (Exception e) {
        			// Handle potential error but without impacting the GC creation
        			LOGGER.debug("An error occurred while synchronizing a Deliverable with a remote GC", e);
        		}
        	}
	        
        }
        catch(WTException | WTPropertyVetoException e) {
        	// Only Windchill exceptions become a server error. Runtime exceptions from lookup or
        	// persistence propagate unchanged.
        	String message = "An error occurred while creating a Global Configuration.";
        	OslcError error = OslcErrors.serverError(Errors.GlobalConfigurationService_CREATE_ERROR, message)
                    .cause(e)
                    .build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

 
    }
    
    /**
     * POST request that synchronizes a global configuration with the remote GC
     * 
     * @param identifier
     *        a String that represents the identifier of the {@link OslcGlobalConfiguration} to synchronize
     */
    @Path("/synchronize")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public void synchronizeGC(@QueryParam("identifier") String identifier) {
    	OslcGlobalConfiguration oslcGlobalConfiguration = new OslcGlobalConfigurationDbOperation()
                .get(identifier);
        // This always adds the link (removal is false). Unlike creation, failures such as a
        // missing friend reach the caller.
        synchronizeRemoteGC(oslcGlobalConfiguration, false);
    }

	/**
	 * Adds the deliverable link on the remote configuration, or removes it when removal is true.
	 * The deliverable URI is built from the configuration's UFID. If the remote publisher lacks
	 * deliverable link support, nothing is done and no error is raised.
	 */
	private void synchronizeRemoteGC(OslcGlobalConfiguration gc, boolean removal) {
		// URI.create throws IllegalArgumentException for a malformed stored URL, before any remote
		// call is attempted.
		URI gcUri = URI.create(gc.getConfigurationurl());
		
		WebAppResourceRequest<Void> putRequest = new WebAppResourceRequest<Void>(request) {
			@Override
			protected Void call(OslcClient client) {
				FriendProvider friendProvider = OAuthServer.getInstance().getFriendProvider();
                // The friend is looked up by the configuration URL itself. With no matching
                // friend, the remote side cannot be reached.
                Optional<Friend> plannedForFriend = friendProvider.getFriend(gcUri);
                if (plannedForFriend.isPresent()) {
                	// check the remote publisher supports deliverable links
                    RootServices rootServices = RootServicesCache.getInstance()
                            .getRootServices(plannedForFriend.get().getRootServices());
                    Publisher publisher = PublisherCache.getInstance().getPublisher(rootServices.getPublisher());
                    if ( Gcm.isDeliverableLinkSupported(publisher) ) {
                    	if (removal) {
                    		RemoveGCDeliverableLink clientRequest = new RemoveGCDeliverableLink(client, gcUri, 
                    				CmURIFactory.getInstance().getDeliverable(ObIdUtils.getUfid(gc)));
                    		return clientRequest.call();
                    	} else {
	                        AddGCDeliverableLink clientRequest = new AddGCDeliverableLink(client, gcUri, 
	                        		CmURIFactory.getInstance().getDeliverable(ObIdUtils.getUfid(gc)));
	                        return clientRequest.call();
                    	}
                    }
                    // This is reached only when the publisher does not support deliverable links,
                    // which is treated as success.
                    return null;
                } else {
                    String message = NLS.bind(Messages.GlobalConfigurationService_GC_SYNCHRONIZATION_FRIEND_NOT_FOUND,
                            new Object[] { gcUri });
                    OslcError error = OslcErrors
                            .notFound(Errors.GlobalConfigurationService_GC_SYNCHRONIZATION_FRIEND_NOT_FOUND, message)
                            .build();
                    throw OslcResponses.of(error, LOGGER).buildException();
                }
			}
		};
		// The call runs synchronously within this HTTP request, using the request it was built
		// with.
		putRequest.call();
	}

    /**
     * DELETE request that, given a {@link OslcGlobalConfiguration}'s identifier hosted in Windchill, will delete the
     * {@link OslcGlobalConfiguration}.
     * @param identifier
     *        a String that represents the UFID of the {@link OslcGlobalConfiguration} to be deleted.
     * @param removeLocally
     * 		  a boolean to specify if the GC link must be removed only locally i.e. not on the remote side.
     */
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public void deleteGlobalConfiguration(@QueryParam("identifier") String identifier,
    		@QueryParam("removeLocally") boolean removeLocally) {

    	OslcGlobalConfigurationDbOperation dbOperation = new OslcGlobalConfigurationDbOperation();

        OslcGlobalConfiguration oslcGlobalConfiguration = dbOperation.get(identifier);

        // For a deliverable, we also remove the GC link on the remote side
    	if ("deliverable".equals(oslcGlobalConfiguration.getGctype()) && ! removeLocally) {
    		synchronizeRemoteGC(oslcGlobalConfiguration, true);
    	}
        
    	dbOperation.delete(oslcGlobalConfiguration);

    }
    
    /**
     * GET request that returns if the global configuration is still present on remote side
     * 
     * @param identifier the id of the global configuration in windchill
     * @return true if present or false
     */
    @Path("/status")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response isSynchronized(@QueryParam("identifier") String identifier) {
    	// The result is true when the remote deliverable list contains this deliverable, and also
    	// when the remote side does not support deliverable links, since then there is nothing to
    	// check.
    	boolean status = false;
    	OslcGlobalConfiguration gc = new OslcGlobalConfigurationDbOperation().get(identifier);
        FriendProvider friendProvider = OAuthServer.getInstance().getFriendProvider();
		Optional<Friend> gcFriend = friendProvider.getFriend(URI.create(gc.getConfigurationurl()));
        if (gcFriend.isPresent()) {
        	Friend friend = gcFriend.get();
        	Configuration configuration = WebAppResourceRequest.call(request, client -> {
                RootServices rootServices = RootServicesCache.getInstance().getRootServices(friend.getRootServices());
                Publisher publisher = PublisherCache.getInstance().getPublisher(rootServices.getPublisher());
                if (Gcm.isDeliverableLinkSupported(publisher) ) {
                	// The remote configuration is fetched only if deliverable links are supported.
                	// Otherwise null is returned and handled as "supported nothing" below.
                	GetResource<Configuration> clientRequest = new GetResource<Configuration>(client, URI.create(gc.getConfigurationurl()), Configuration.class);
                	return clientRequest.get();
                }
                return null;
            });
        	if (configuration != null) {
        		Collection<URI> deliverables = ResourceProperties.getURIs(configuration, "http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/deliverable");
        		// The URI is built from the identifier, whereas synchronizeRemoteGC builds it from
        		// the configuration's UFID. A match is found only if the two are the same value.
        		if (deliverables.contains(CmURIFactory.getInstance().getDeliverable(identifier))) {
        			status = true;
        		}
        	} else {
        		// the remote side does not support deliverable links
        		status = true;
        	}
    	 // The body is the plain string "true" or "false".
    	 return OslcResponses.ok(Boolean.toString(status)).build(request, headers);
        } else {
            String message = NLS.bind(Messages.GlobalConfigurationService_GC_SYNCHRONIZATION_FRIEND_NOT_FOUND,
                    new Object[] { gc.getConfigurationurl() });
            OslcError error = OslcErrors
                    .notFound(Errors.GlobalConfigurationService_IS_SYNCHRONIZED_GC_FRIEND_NOT_FOUND, message)
                    .build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

	 /**
     * GET request that, given the <code>objectOid</code> request parameter which is the OID of a Windchill part,
     * retrieves the Global Configuration currently associated to it.
     * 
     * The Global Configuration is a set of key/value pairs :
     *  - the name
     *  - the url
     *  - the oid
     *  
    */
    @GET
    public Response getGlobalConfiguration() throws WTException {

    	// This is read from the raw request, not a QueryParam. A missing parameter yields null.
    	String windchillInstanceOid = request.getParameter("objectOid");
    	
        OslcGlobalConfiguration ogc = new OslcGlobalConfigurationDbOperation().getConfigurationForPart(windchillInstanceOid);
    	
        JsonObjectBuilder resultBuilder = Json.createObjectBuilder();

    	// When no configuration is associated, the response is an empty JSON object "{}" with
    	// status OK, not an error.
    	if (ogc != null) {
    		resultBuilder.add("name", ogc.getConfigurationname());
    		resultBuilder.add("url", ogc.getConfigurationurl());
    		resultBuilder.add("oid", ObIdUtils.getShortObid(ogc));
    	}
        return OslcResponses.ok(resultBuilder.build().toString()).build(request, headers);
    }
    
    
    
    
	 /**
     * GET request that, given the specified <code>oid</code> of a {@link Persistable}
     * object , retrieves a boolean indicating if the GlobalConfiguration is enabled for its Container.
     * 
    */
	@GET
	@Path("/isGCEnabled")
	public Response isProductGcEnabled(@QueryParam("oid") String oid) {
		
		try {
			
			// Only JsonException is mapped to a 500 response. Exceptions from the container lookup
			// propagate unchanged.
			String containerOid = WindchillObjectUtils.requireContainerShortOid(oid);
	    	JsonObjectBuilder resultBuilder = Json.createObjectBuilder();
	    	resultBuilder.add("is_gc_enabled", WindchillObjectUtils.isGcEnabled(containerOid));
	        return OslcResponses.ok(resultBuilder.build().toString()).build(request, headers);
	        
		} catch(JsonException e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
	}
    
    

}
