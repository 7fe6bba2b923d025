/*
 * Builds the rootservices discovery document at /rootservices by filling a RootServices object
 * from URI factory singletons. Core settings come first: the document's own URI, its title, its
 * publisher, and the OAuth endpoints, realm and domain. Then each domain adds what it offers.
 * Change management and architecture management each add a catalog and a tracked resource set,
 * configuration adds only a catalog, and process adds only a tracked resource set.
 */
package com.dorlenex.oslc.app.wc.server.core.services;

import com.dorlenex.oslc.app.wc.server.am.AmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.process.ProcessURIFactory;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.server.services.RootServicesService;

import jakarta.ws.rs.Path;

import java.net.URI;

@Path("/rootservices")
public class WindchillRootServicesService extends RootServicesService {
 
	/**
	 * Used as the rootservices title; REALM below is the OAuth realm name.
	 */
	public static final String NAME = "OSLC Connect for Windchill";
	public static final String REALM = "Windchill"; 
	
 	@Override
	protected RootServices createRootServices() {

		// Each factory is fetched once and reused for every URI taken from it below.
		CoreURIFactory coreUriFactory = CoreURIFactory.getInstance();
		CmURIFactory cmUriFactory = CmURIFactory.getInstance();
		AmURIFactory amUriFactory = AmURIFactory.getInstance();
		ConfigURIFactory configUriFactory = ConfigURIFactory.getInstance();
		ProcessURIFactory processUriFactory = ProcessURIFactory.getInstance();
		
		RootServices rootServices = new RootServices();
		
		rootServices.setAbout(coreUriFactory.getRootServices());
		rootServices.setTitle(NAME);
		rootServices.setPublisher(coreUriFactory.getPublisher());
		
		rootServices.setOAuthRealmName(REALM);
		// Unlike the other OAuth settings, the domain is passed as a string, so its URI is
		// converted here.
		rootServices.setOAuthDomain(coreUriFactory.getOAuthDomain().toString());
		rootServices.setOAuthRequestToken(coreUriFactory.getOAuthRequestToken());
		rootServices.setOAuthUserAuthorization(coreUriFactory.getOAuthUserAuthorization());
		rootServices.setOAuthAccessToken(coreUriFactory.getOAuthAccessToken());
		rootServices.setOAuthRequestConsumerKey(coreUriFactory.getOAuthRequestConsumerKey());
		rootServices.setOAuthApprovalModule(coreUriFactory.getOauthApprovalModuleUrl());

	    ///////////////////////////////////
	    // CM
	    rootServices.setCmCatalog(cmUriFactory.getCMCatalog());
	    
		// trs cm
	    String trsTitle = "Windchill Change Resources (TRS 2.0)";
	    String trsDescription = "Contains information about changes to Change Requests, Change Notices and Problem Reports, for example, when they were created, updated, or deleted.";
	    // Each tracked resource set lists a single co-domain, equal to the namespace given as the
	    // second argument below.
	    URI[] trsCoDomains = new URI[] {URI.create("http://open-services.net/ns/cm#")};
	    rootServices.addTrackedResourceSet(cmUriFactory.getTrsCmURI(), URI.create("http://open-services.net/ns/cm#"), trsTitle, trsDescription, trsCoDomains);
	    
	    ///////////////////////////////////
	    // AM
	    rootServices.setAmCatalog(amUriFactory.getAMCatalog());
	    
		// trs am
	    trsTitle = "Windchill Architecture Resources (TRS 2.0)";
	    // The title, description and co-domain variables are reused in each section. Each
	    // addTrackedResourceSet call receives the values current at that point, so assigning new
	    // strings and a new array afterwards leaves the earlier entry unchanged.
	    trsDescription = "Contains information about changes to Windchill Parts, for example, when they were created, updated, or deleted.";
	    trsCoDomains = new URI[] {URI.create("http://open-services.net/ns/am#")};
	    rootServices.addTrackedResourceSet(amUriFactory.getTrsAmURI(), URI.create("http://open-services.net/ns/am#"), trsTitle, trsDescription, trsCoDomains);
	    
		///////////////////////////////////
	    // Config
	    rootServices.setConfigCatalog(configUriFactory.getConfigCatalog());
	    
	    ///////////////////////////////////
	    // Process
	    // trs process
	    trsTitle = "Windchill Process Resources (TRS 2.0)";
	    // Process sets no catalog here, only this third and last tracked resource set.
	    trsDescription = "Contains Windchill process resources, including Windchill Products.";
	    trsCoDomains = new URI[] {URI.create("http://jazz.net/ns/process#")};
	    rootServices.addTrackedResourceSet(processUriFactory.getTrsProcessURI(), URI.create("http://jazz.net/ns/process#"), trsTitle, trsDescription, trsCoDomains);
	    
	    
		return rootServices;
	}
		
}
