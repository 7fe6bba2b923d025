package com.dorlenex.oslc.app.wc.server.common;

import com.infoengine.util.Url;
import com.dorlenex.oslc.app.wc.server.am.AmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.PropertyUtils;
import com.dorlenex.oslc.app.wc.server.install.version.Version;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.trs.model.TrsFeed;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.lyo.oslc4j.core.model.Preview;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.inf.container.WTContainerHelper;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * Creates internal URIs used in OSLC interfaces and responses.
 */
public class URIFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(URIFactory.class);
	
	/**
	 * Created eagerly. A constructor failure is thrown during class initialization, so the class
	 * cannot then be used.
	 */
	private static final URIFactory INSTANCE = new URIFactory();

	public static final String OSLC_CONNECT = "oslc-connect";
	
	public static final String PTC1_DORLENEX = "ptc1/dorlenex";
	
	private static final String NETMARKETS = "netmarkets";
	

	private final URI contextURI;
	
	private final String version;

	/**
	 * The context URI and version are read once and stay fixed for the whole lifetime.
	 */
	protected URIFactory() {
		try {
			this.contextURI = PropertyUtils.getContextURI();
			this.version = Version.getVersion();
		} catch (IOException | URISyntaxException e) {
			throw new WTRuntimeException(e, "Failed to create URIFactory");
		}
	}
	
	public static void replacePreviewPath(Preview preview) {
		// Every "oslc-connect" in the document URI is replaced, e.g. ".../oslc-connect/x" becomes
		// ".../ptc1/dorlenex/x".
		URI previewUri = URI.create(preview.getDocument().toString().replace(OSLC_CONNECT, PTC1_DORLENEX));
		preview.setDocument(previewUri);
	}

	public static URIFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Gets the base context URI.
	 */
	public URI getContextURI() {
		return contextURI;
	}

	/**
	 * Gets the base context URI of the Windchill OSLC Connect application
	 */
	public URI getOslcConnectURI() {
		return getOslcConnectUriBuilder().build();
	}

	/**
	 * Gets the UriBuilder to build a sub-URIs of the base context URI of the Windchill OSLC Connect application
	 */
	public UriBuilder getOslcConnectUriBuilder() {
		return Uris.builder(contextURI).path(OSLC_CONNECT);
	}

	/**
	 * Gets the static resources base URI of the Windchill OSLC Connect application
	 */
	public URI getStaticResourcesURI() {
		return getStaticResourcesUriBuilder().build();
	}
	
	/**
	 * Gets the static resources URI of the css read in css/dorlenex/
	 */
	public URI getStaticCssResourcesURI() {
		// The version is a path segment, so static resource URIs change with each version.
		return getStaticResourcesUriBuilder().path("css/dorlenex").path(version).build();
	}
	
	/**
	 * Gets the static resources URI of the js read in javascript/dorlenex/
	 */
	public URI getStaticJsResourcesURI() {
		return getStaticResourcesUriBuilder().path("javascript/dorlenex").path(version).build();
	}
	
	/**
	 * Gets the static resources URI of the image read in images/dorlenex/
	 */
	public URI getStaticImagesResourcesURI() {
		return getStaticResourcesUriBuilder().path("images/dorlenex").path(version).build();
	}
	
	/**
	 * Gets the static resources URI of the image parameter read in images/dorlenex/
	 */
	public URI getStaticImagesResourcesURI(String resourceFile) {
		return getStaticResourcesUriBuilder().path("images/dorlenex").path(version).path(resourceFile).build();
	}

	/**
	 * Gets the static resources URI of the given resource
	 */
	public URI getStaticResourceURI(String resourcePath) {
		return getStaticResourcesUriBuilder().path(resourcePath).build();
	}
	
	/**
	 * Gets the UriBuilder to build a sub-URIs to the static resources of the base context URI of the Windchill OSLC Connect application
	 */
	public UriBuilder getStaticResourcesUriBuilder() {
		return Uris.builder(contextURI).path(NETMARKETS);
	}

	/**
	 * Gets the URI of the help page, focusing a given topic
	 */
	public URI getHelpURI(String topic) {
		// The topic gets ".html" added, e.g. "setup" gives "help?topic=setup.html".
		return getOslcConnectUriBuilder().path("/help").queryParam("topic", topic + ".html").build();
	}

	/**
	 * Gets the URI of a ServiceProvider (container, product) in Windchill pages
	 */
	public URI getWindchillPageOfServiceProvider(String oid, ConfigContext configContext) {
		String windchillType;
		// Any oid that does not name a product is treated as a library.
		if (oid.contains("wt.pdmlink.PDMLinkProduct")) {
			windchillType = "wt.pdmlink.PDMLinkProduct";
		} else {
			windchillType = "wt.inf.library.WTLibrary";
		}
		URI uri = Uris.builder(contextURI).path("{servlet}").fragment("ptc1/comp/{typename}.infoPage").build("app/", windchillType);
		String configContextParam = "";
		if (configContext.isPresent()) {
			configContextParam = "&oslc_config.context=" + urlEncode(configContext.get().toString());
		}
		// The parameters are added after the fragment, so they are part of the fragment text, not
		// a real query. Both parameters take the same short obid.
		uri = appendQueryParams(uri, "?ContainerOid=" + urlEncode(ObIdUtils.getShortObid(oid)) + "&oid=" +urlEncode(ObIdUtils.getShortObid(oid)) + configContextParam);
		return uri;
	}

	/**
	 * Gets the URI of the information page of a Windchill object
	 */
	public URI getWindchillInfoPage(String oid) {
		URI uri = Uris.builder(contextURI).path("{servlet}").fragment("ptc1/tcomp/infoPage").build("app/");
		uri = appendQueryParams(uri, "?oid=" + urlEncode(ObIdUtils.getShortObid(oid))  );
		return uri;
	}
	
	public URI getAuditLogsPageURI() {
		String oid;
		try {
			oid = ObIdUtils.getShortObid(WTContainerHelper.getExchangeRef().getObject());
		} catch (WTException e) {
			LOGGER.error("Could not build URI for Audit log page.", e);
			// Falls back to the context URI instead of throwing.
			return contextURI;
		}
		URI uri = Uris.builder(contextURI).path("{app}").fragment("ptc1/auditing/auditCriteria").build("app/");
		uri = appendQueryParams(uri, "?oid=" + urlEncode(oid));
		return uri;
	}

	private URI appendQueryParams(URI uri, String params) {
		// Decoding runs before the already encoded parameters are added, so they stay encoded
		// once. URI.create rejects decoded text that holds illegal characters.
		String url = Url.decodeUrl(uri.toString());
		return URI.create(url + params);
	}
		
	public String urlEncode(String s) {
		try {
			// Form encoding turns a space into "+", e.g. "a b" gives "a+b".
			return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			// UTF-8 always supported
			return s;
		}
	}

	/**
	 * Determines the kind of object represented by the object identifier and returns a URI representing the same object
	 */
	public URI fromObid(String oid) {
		// Matched by prefix. Any other oid is treated as a change request.
		if (oid.startsWith("OR:wt.part.WTPartMaster")) {
			return AmURIFactory.getInstance().getPart(oid);
		} else if (oid.startsWith("OR:wt.change2.WTChangeOrder2")) {
			return CmURIFactory.getInstance().getChangeNotice(oid);
		} else if (oid.startsWith("OR:wt.change2.WTChangeIssue")) {
			return CmURIFactory.getInstance().getProblemReport(oid);
		} else {
			return CmURIFactory.getInstance().getChangeRequest(oid);
		}
	}
	
	public URI getTrsFeedURI(TrsFeed feed) {
		// Gives e.g. ".../oslc-connect/<feed identifier>/trs".
		return getOslcConnectUriBuilder().path(feed.getIdentifier()).path("trs").build();
	}
	
}
