/*
 * Builds the URIs the Architecture Management side of the server hands out, from one shared
 * instance. Most methods extend getAMBaseUriBuilder, which appends am to the OSLC connect builder
 * inherited from URIFactory, then add a sub-path and a query parameter naming the resource,
 * version or service provider. getInternalPart and getPartWindchillPage start from the context URI
 * instead, the latter producing a Windchill part info page link.
 */
package com.dorlenex.oslc.app.wc.server.am;

import com.infoengine.util.Url;
import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.ConfigContext;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;

/**
 * A factory of URIs related to Architecture Management.
 *
 */
public class AmURIFactory extends URIFactory {

    
    /**
     * The constructor is private, so this instance, returned by getInstance, is the only one.
     */
    private static final AmURIFactory INSTANCE = new AmURIFactory();
    
    private AmURIFactory() {}
    
    public static AmURIFactory getInstance() {
        return INSTANCE;
    }
    
    /**
     * For identifier X the result is the am base plus resource?resource=X, with the builder
     * encoding X as a query value.
     */
    public URI getPart(String identifier) {
        return getAMBaseUriBuilder()
                .path(OslcAmConstants.PATH_AM_RESOURCE)
                .queryParam("resource", identifier)
                .build();
    }

    public URI getInternalPart(String identifier) {
        // Built from the context URI instead of the OSLC base, under "ptc1/dorlenex/am/resource".
        // The "am" segment comes from ARCHITECTURE_MANAGEMENT_ALIAS.
        return Uris.builder(getContextURI()).path("ptc1/dorlenex").path(OslcAmConstants.ARCHITECTURE_MANAGEMENT_ALIAS).path(OslcAmConstants.PATH_AM_RESOURCE)
                .queryParam("resource", identifier).build();
    }

    public URI getAMCatalog() {
        return getAMBaseUriBuilder()
                .path("catalog")
                .build();
    }

    public URI getPartSmallPreview(String identifier, ConfigContext configContext) {
        UriBuilder uriBuilder = getAMBaseUriBuilder()
            .path(OslcAmConstants.PATH_AM_RESOURCE + "/smallPreview")
            .queryParam("resource", identifier);
        // The oslc_config.context parameter is added only when a configuration context is present;
        // otherwise only the resource parameter remains.
        if (configContext.isPresent()) {
            uriBuilder.queryParam("oslc_config.context", configContext.get());
        }
        return uriBuilder.build();
    }

    public URI getPartLargePreview(String identifier, ConfigContext configContext) {
        UriBuilder uriBuilder = getAMBaseUriBuilder()
            .path(OslcAmConstants.PATH_AM_RESOURCE + "/largePreview")
            .queryParam("resource", identifier);
        // Same rule as the small preview; only the path segment differs.
        if (configContext.isPresent()) {
            uriBuilder.queryParam("oslc_config.context", configContext.get());
        }
        return uriBuilder.build();
    }

    /**
     * Gives the am base plus resource/version?version=identifier, so the identifier travels in the
     * version parameter, not resource.
     */
    public URI getVersionResource(String identifier) {
        return getAMBaseUriBuilder()
                .path(OslcAmConstants.PATH_AM_RESOURCE)
                .path(OslcAmConstants.PATH_AM_VERSION_RESOURCE)
                .queryParam("version", identifier)
                .build();
    }


    public URI getAMServiceProvider(String identifier) {
       return getAMBaseUriBuilder()
       .path("provider")
       .queryParam("serviceProvider",identifier)
       .build();
    }

    public URI getPartWindchillPage(String identifier, ConfigContext configContext) {
        // build fills the templates and percent-encodes the slash in app/; the later Url.decodeUrl
        // call on the whole string turns such escapes back into literal characters before the
        // query is added.
        URI uri = Uris.builder(getContextURI())
                .path("{servlet}")
                .fragment("ptc1/comp/{typename}.infoPage")
                .build("app/","wt.part.WTPart");
        // Stays empty unless a context is present, so the query then ends after oid.
        String configContextParam = "";
        if (configContext.isPresent()) {
          configContextParam = "&oslc_config.context=" + urlEncode(configContext.get().toString());
        }

         String containerOid = WindchillObjectUtils.requireContainerShortOid(identifier);
         // The query text is appended after the fragment, so ContainerOid, oid and the optional
         // context land inside the fragment, each passed through urlEncode; ContainerOid takes
         // what requireContainerShortOid returns for the identifier, giving the shape
         // context/app/#ptc1/comp/wt.part.WTPart.infoPage?ContainerOid=...&oid=...
         return URI.create(Url.decodeUrl(uri.toString()) + "?ContainerOid=" + urlEncode(containerOid) +
                 "&oid=" + urlEncode(identifier) + configContextParam);
    }

    public URI getAMServiceProviderQuery(String serviceProviderId) {
        return getAMBaseUriBuilder()
                .path("query")
                .queryParam("serviceProvider", serviceProviderId)
                .build();
    }

    public URI getAMServiceProviderSelectionDialogQuery(String serviceProviderId) {
        return getAMBaseUriBuilder()
                .path("selectionDialog/query")
                .queryParam("serviceProvider", serviceProviderId)
                .build();
    }

    public URI getAMServiceProviderSelectionDialog(String serviceProviderId) {
        return getAMBaseUriBuilder()
                .path("selectionDialog")
                .queryParam("serviceProvider", serviceProviderId)
                .build();
    }

    public URI getAMServiceProviderCreationDialog(String serviceProviderId) {
        return getAMBaseUriBuilder()
                .path("creationDialog")
                .queryParam("serviceProvider", serviceProviderId)
                .build();
    }
    
    /**
     * The type and service provider id fill two path templates, so each becomes one encoded
     * segment: resourceShape/{type}/{serviceProviderId} under the am base.
     */
    public URI getAMResourceShape(String type, String serviceProviderId) {
        return getAMBaseUriBuilder()
                .path("resourceShape")
                .path("{type}")
                .path("{serviceProviderId}")
                .build(type, serviceProviderId);
    }

    public URI getAMBaseURI() {
        return getAMBaseUriBuilder().build();
    }

    private UriBuilder getAMBaseUriBuilder() {
        return getOslcConnectUriBuilder().path("am");
    }

	/**
	 * The tracked resource set endpoint: the am base plus trs.
	 */
	public URI getTrsAmURI() {
		return getAMBaseUriBuilder().path("trs").build();
	}
    
}
