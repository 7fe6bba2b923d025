/*
 * Builds the URIs for the OSLC change management service: provider, catalog, query and dialog
 * endpoints, each change object kind with its previews and creation factory, resource shapes,
 * deliverables and the sync feed. Most methods extend one base builder, which is the inherited
 * OSLC Connect builder plus the "cm" alias, with the object kind as a path segment and the
 * identifier or service provider as a query parameter. Windchill info pages and the internal
 * deliverable endpoints start from the context URI instead. Callers share the one eagerly created
 * instance through getInstance.
 */
package com.dorlenex.oslc.app.wc.server.cm;

import com.infoengine.util.Url;
import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.core.util.Uris;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;

public class CmURIFactory extends URIFactory {
	
	/**
	 * Created at class load; the private constructor keeps it the only instance.
	 */
	private static final CmURIFactory INSTANCE = new CmURIFactory();
	
	/**
	 * Appended as raw text after the built URI is decoded, so this query ends up after the
	 * info-page fragment instead of being set through the builder.
	 */
	private static final String OID_QUERY_PARAM = "?oid=";
	
	/**
	 * Joined onto the object-kind segment, so a change request small preview sits at
	 * cm/changeRequest/smallPreview.
	 */
	private static final String LARGE_PREVIEW = "/largePreview";
	private static final String SMALL_PREVIEW = "/smallPreview";
	private static final String ALL = "/all";
	/**
	 * Template placeholders, filled by position from the Object array given to build, so the array
	 * order must match the order in which they appear.
	 */
	private static final String SERVICE_PROVIDER_PARAM = "{serviceProviderId}";
	private static final String SERVLET_PARAM = "{servlet}";
	private static final String TYPE_PARAM = "{type}";
	private static final String INFOPAGE_PARAM = "ptc1/comp/{typename}.infoPage";
	
	private CmURIFactory() {
		// singleton
	}
	
	public static CmURIFactory getInstance() {
		return INSTANCE;
	}
	
	// BASE
	private UriBuilder getCMBaseUriBuilder() {
		// Shared root for most URIs here, so changing it moves every CM endpoint except those
		// built from the context URI.
		return getOslcConnectUriBuilder().path(OslcCmConstants.CM_ALIAS);
	}
	public URI getCMBaseURI() {
		return getCMBaseUriBuilder().build();
	}	
	public URI getCMServiceProvider(String serviceProviderId) {
		return getCMBaseUriBuilder().path("provider").queryParam("serviceProvider", serviceProviderId).build();
	}	
	public URI getCMCatalog() {
		return getCMBaseUriBuilder().path("catalog").build();
	}
	
	// Change Request
	public URI getChangeRequest(String identifier) {
		// The same cm/changeRequest path also serves as the creation factory; only the query
		// parameter name, changeRequest here and serviceProvider there, tells them apart.
		return getCMBaseUriBuilder().path(OslcCmConstants.PATH_CHANGE_REQUEST).queryParam("changeRequest", identifier).build();
	}
	public URI getChangeRequestWindchillPage(String oid) {
		// The values fill {servlet} with "app/" and {typename} with the change class, giving
		// <context>/app/#ptc1/comp/wt.change2.WTChangeRequest2.infoPage.
		URI uri = Uris.builder(getContextURI()).path(SERVLET_PARAM).fragment(INFOPAGE_PARAM).build(new Object[] {"app/", "wt.change2.WTChangeRequest2"});
		// The built string is URL-decoded first and the short oid encoded afterwards, so escaping
		// the builder applied to the template values is undone while the oid keeps its encoding.
		return URI.create(Url.decodeUrl(uri.toString()) + OID_QUERY_PARAM + urlEncode(ObIdUtils.getShortObid(oid)));
	}
	public URI getChangeRequestSmallPreview(String changeRequestId) {
		return getCMBaseUriBuilder().path(OslcCmConstants.PATH_CHANGE_REQUEST + SMALL_PREVIEW).queryParam("changeRequest", changeRequestId).build();
	}
	public URI getChangeRequestLargePreview(String changeRequestId) {
		return getCMBaseUriBuilder().path(OslcCmConstants.PATH_CHANGE_REQUEST + LARGE_PREVIEW).queryParam("changeRequest", changeRequestId).build();
	}	
	
	// Change Notice
	public URI getChangeNotice(String identifier) {
		return getCMBaseUriBuilder().path(OslcCmConstants.PATH_CHANGE_NOTICE).queryParam("changeNotice", identifier).build();
	}
	public URI getChangeNoticeWindchillPage(String oid) {
		// Same construction as the change request page, with the change notice class as the type
		// name.
		URI uri = Uris.builder(getContextURI()).path(SERVLET_PARAM).fragment(INFOPAGE_PARAM).build(new Object[] {"app/", "wt.change2.WTChangeOrder2"});
		return URI.create(Url.decodeUrl(uri.toString()) + OID_QUERY_PARAM + urlEncode(ObIdUtils.getShortObid(oid)));
	}
	public URI getChangeNoticeSmallPreview(String changeNoticeId) {
		return getCMBaseUriBuilder().path(OslcCmConstants.PATH_CHANGE_NOTICE + SMALL_PREVIEW).queryParam("changeNotice", changeNoticeId).build();
	}
	public URI getChangeNoticeLargePreview(String changeNoticeId) {
		return getCMBaseUriBuilder().path(OslcCmConstants.PATH_CHANGE_NOTICE + LARGE_PREVIEW).queryParam("changeNotice", changeNoticeId).build();
	}		
	
	// Problem Report
	public URI getProblemReport(String identifier) {
		return getCMBaseUriBuilder().path(OslcCmConstants.PATH_PROBLEM_REPORT).queryParam("problemReport", identifier).build();
	}
	public URI getProblemReportWindchillPage(String oid) {
		URI uri = Uris.builder(getContextURI()).path(SERVLET_PARAM).fragment(INFOPAGE_PARAM).build(new Object[] {"app/", "wt.change2.WTChangeIssue"});
		return URI.create(Url.decodeUrl(uri.toString()) + OID_QUERY_PARAM + urlEncode(ObIdUtils.getShortObid(oid)));
	}
	public URI getProblemReportSmallPreview(String problemReportId) {
		return getCMBaseUriBuilder().path(OslcCmConstants.PATH_PROBLEM_REPORT + SMALL_PREVIEW).queryParam("problemReport", problemReportId).build();
	}
	public URI getProblemReportLargePreview(String problemReportId) {
		return getCMBaseUriBuilder().path(OslcCmConstants.PATH_PROBLEM_REPORT + LARGE_PREVIEW).queryParam("problemReport", problemReportId).build();
	}	
	
	// Service Provider
	public URI getCMServiceProviderQuery(String serviceProviderId) {
		return getCMBaseUriBuilder().path("query").queryParam("serviceProvider", serviceProviderId).build();
	}	
	public URI getCMServiceProviderSelectionDialogQuery(String serviceProviderId) {
		return getCMBaseUriBuilder().path("selectionDialog/query").queryParam("serviceProvider", serviceProviderId).build();
	}		
	/**
	 * Narrows the query by object type, adding type=<cmObjectType> after serviceProvider.
	 */
	public URI getCMServiceProviderQuery(String serviceProviderId, String cmObjectType) {
		return getCMBaseUriBuilder().path("query").queryParam("serviceProvider", serviceProviderId).queryParam("type", cmObjectType).build();
	}
	public URI getCMServiceProviderCreationDialog(String serviceProviderId) {
		// Unlike the other provider URIs, the provider id here is a path segment,
		// cm/creationDialog/<id>, not a query parameter.
		return getCMBaseUriBuilder().path("creationDialog").path(serviceProviderId).build();
	}	
	
	// Service Provider Creation Factory
	public URI getChangeRequestCreationFactory(String serviceProviderId) {
		return getCMBaseUriBuilder().path(OslcCmConstants.PATH_CHANGE_REQUEST).queryParam("serviceProvider", serviceProviderId).build();
	}
	public URI getChangeNoticeCreationFactory(String serviceProviderId) {
		return getCMBaseUriBuilder().path(OslcCmConstants.PATH_CHANGE_NOTICE).queryParam("serviceProvider", serviceProviderId).build();
	}
	public URI getProblemReportCreationFactory(String serviceProviderId) {
		return getCMBaseUriBuilder().path(OslcCmConstants.PATH_PROBLEM_REPORT).queryParam("serviceProvider", serviceProviderId).build();
	}
	
	// Selection/Creation dialogs
	public URI getCMServiceProviderSelectionDialog(String serviceProviderId) {
		return getCMBaseUriBuilder().path("selectionDialog").queryParam("serviceProvider", serviceProviderId).build();
	}	
	public URI getCMServiceProviderPlanSelectionDialog(String serviceProviderId) {
		return getCMBaseUriBuilder().path("plan").path("selectionDialog").queryParam("serviceProvider", serviceProviderId).build();
	}	
	
	// Resource Shapes
	public URI getCMResourceShape(String type, String serviceProviderId) {
		// For type "changeRequest" and provider "P1" this gives cm/resourceShape/changeRequest/P1.
		return getCMBaseUriBuilder().path("resourceShape").path(TYPE_PARAM).path(SERVICE_PROVIDER_PARAM).build(new Object[] {type, serviceProviderId});
	}
	public URI getCMResourceShapeAll(String type, String serviceProviderId) {
		// Puts the all segment between type and provider: cm/resourceShape/changeRequest/all/P1.
		return getCMBaseUriBuilder().path("resourceShape").path(TYPE_PARAM).path(ALL).path(SERVICE_PROVIDER_PARAM).build(new Object[] {type, serviceProviderId});
	}
	public URI getCMResourceShapeSoftType(String type, String serviceProviderId, String softType) {
		// Same path as the plain shape, with the soft type in a softType query parameter.
		return getCMBaseUriBuilder().path("resourceShape").path(TYPE_PARAM).path(SERVICE_PROVIDER_PARAM).queryParam(OslcCmConstants.PATH_SOFT_TYPE, softType).build(new Object[] {type, serviceProviderId});
	}
	
	// Deliverables
	public URI getDeliverable(String deliverableId) {
		// The full object id is cut to its short form before it becomes the oid parameter.
		return getCMBaseUriBuilder().path("deliverable").queryParam("oid", ObIdUtils.getShortObid(deliverableId)).build();
	}	
    public URI getDeliverableSelectionDialog(String serviceProviderId) {
        // The cm prefix is written into the path string rather than taken from CM_ALIAS, so this
        // does not follow changes to that constant.
        return getOslcConnectUriBuilder().path("cm/deliverable/selectionDialog").queryParam("serviceProvider", serviceProviderId).build();
    } 
    public URI getInternalDeliverableSelectionDialog(String serviceProviderId) {
        // Rooted at the Windchill context URI under "ptc1/dorlenex", not at the OSLC Connect base.
        return Uris.builder(getContextURI()).path("ptc1/dorlenex").path("cm/deliverable/selectionDialog").queryParam("serviceProvider", serviceProviderId).build();
    } 
    /**
     * Unlike getDeliverable, the product oid goes into the query as given, without shortening.
     */
    public URI getDeliverableForProduct(String productOid) {
    	return Uris.builder(getContextURI()).path("ptc1/dorlenex").path("cm/deliverable/forProduct").queryParam("productOid", productOid).build();
    }

	// Sync
	
	public URI getTrsCmURI() {
		return getCMBaseUriBuilder().path("trs").build();
	}
	
	// AllowedValues (TypeSystem)
	public URI getCMAllowedValueURI(String type, String serviceProviderId, String enumId) {
		// The enum id becomes the fragment of the resource shape URI, e.g.
		// cm/resourceShape/changeRequest/P1#priority.
		return getCMBaseUriBuilder().path("resourceShape").path(TYPE_PARAM).path(SERVICE_PROVIDER_PARAM).fragment("{enumId}").build(new Object[] {type, serviceProviderId, enumId});
	}
}
